/*
 * Carries the status of one disk job read from XML attributes: optional job id, result, action,
 * disk id, optional description and optional progress. The annotated constructor checks progress
 * and maps the result text onto the nested Result enum; the public constructor goes the other way,
 * turning a Result into its XML text first, so both paths are validated the same way.
 */
package com.dortedex.lib.vapix3.disks;

import org.simpleframework.xml.Attribute;

public class VapixJob {

	@Attribute(name = "jobid", required = false)
	private final Integer jobId;

	@Attribute(name = "result")
	private final String resultString;

	@Attribute
	private final String action;

	@Attribute(name = "diskid")
	private final String diskId;

	@Attribute(required = false)
	private final String description;

	/**
	 * Stored as int; an absent attribute arrives as a null Integer and becomes 0 in the
	 * constructor.
	 */
	@Attribute(required = false)
	private final int progress;

	private final Result result;

	public VapixJob(Integer jobId, Result result, String action, String diskId, String description, Integer progress) {
		// Reading result.xmlRepresentation means a null Result throws NullPointerException before
		// validation runs.
		this(jobId, result.xmlRepresentation, action, diskId, description, progress);
	}

	VapixJob(@Attribute(name = "jobid", required = false) Integer jobId,
	                @Attribute(name = "result") String resultString, @Attribute(name = "action") String action,
	                @Attribute(name = "diskid") String diskId,
	                @Attribute(name = "description", required = false) String description,
	                @Attribute(name = "progress", required = false) Integer progress) {
		// Missing progress means 0, so it is never null after this.
		if (progress == null) {
			progress = 0;
		}
		// Bounds are inclusive: 0 and 100 pass, -1 and 101 throw IllegalArgumentException.
		if (progress < 0 || progress > 100) {
			throw new IllegalArgumentException("Invalid progress: " + progress);
		}
		this.jobId = jobId;
		this.resultString = resultString;
		this.action = action;
		this.diskId = diskId;
		this.description = description;
		this.progress = progress;

		// Unknown result text such as "ok" or null makes the constructor throw, so every built job
		// has a non-null result.
		result = Result.fromXmlString(resultString);
	}

	public Integer getJobId() {
		return jobId;
	}

	public Result getResult() {
		return result;
	}

	public String getAction() {
		return action;
	}

	public String getDiskId() {
		return diskId;
	}

	public String getDescription() {
		return description;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		VapixJob vapixJob = (VapixJob) o;

		if (jobId != null ? !jobId.equals(vapixJob.jobId) : vapixJob.jobId != null)
			return false;
		if (progress != vapixJob.progress)
			return false;
		if (!resultString.equals(vapixJob.resultString))
			return false;
		if (!action.equals(vapixJob.action))
			return false;
		if (!diskId.equals(vapixJob.diskId))
			return false;
		if (description != null ? !description.equals(vapixJob.description) : vapixJob.description != null)
			return false;
		return result == vapixJob.result;

	}

	@Override
	public int hashCode() {
		int result1 = jobId != null ? jobId.hashCode() : 0;
		result1 = 31 * result1 + resultString.hashCode();
		result1 = 31 * result1 + action.hashCode();
		result1 = 31 * result1 + diskId.hashCode();
		result1 = 31 * result1 + (description != null ? description.hashCode() : 0);
		// The int progress is added directly, since it is already a hash-ready value.
		result1 = 31 * result1 + progress;
		result1 = 31 * result1 + result.hashCode();
		return result1;
	}

	@Override
	public String toString() {
		return "VapixJob{" + "jobId=" + jobId + ", result='" + result + '\'' + ", action='" + action + '\'' +
				", diskId='" + diskId + '\'' + ", description='" + description + '\'' + ", progress=" + progress + '}';
	}

	/**
	 * Maps the exact XML values "OK" and "ERROR" to constants.
	 */
	public enum Result {
		OK("OK"), ERROR("ERROR"),
		;

		private final String xmlRepresentation;

		private Result(String xmlRepresentation) {
			this.xmlRepresentation = xmlRepresentation;
		}

		/**
		 * Case-sensitive linear scan over both constants; a null argument matches nothing, because
		 * equals(null) is false, and ends in the IllegalArgumentException.
		 */
		public static Result fromXmlString(String xml) {
			for (Result policy : Result.values()) {
				if (policy.xmlRepresentation.equals(xml)) {
					return policy;
				}
			}

			throw new IllegalArgumentException("Invalid result: " + xml);
		}
	}

}
