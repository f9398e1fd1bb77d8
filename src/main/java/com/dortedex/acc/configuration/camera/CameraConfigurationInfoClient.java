/*
 * Reads a camera's parameters and action rules over the network and stores what it learns in the
 * local database. loadCameraConfigurationAsync fetches one set of parameters, stores them and the
 * parsed audio status, then fetches action rules. saveConfigurationInfo turns those rules into
 * motion and continuous recording statuses written through runtimeCameraDatabaseWriter. The steps
 * are chained Bolts tasks sharing one cancellation token and a DeviceConfiguration holder that
 * carries the parsed multi-port multi-view status from the first step to the second.
 */
package com.dortedex.acc.configuration.camera;

import android.content.ContentResolver;
import android.content.ContentValues;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.DeviceParamDatabaseWriter;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatusParser;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.helpers.UserRoleHelper;
import com.dortedex.acc.setup.installation.actionrules.ActionRuleNaming;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusSimplifiedParser;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraConfigurationInfoClient {

	private final ParamClient paramClient;

	private final ActionClient actionClient;
	
	private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;
	
	private final DeviceParamDatabaseWriter deviceParamDatabaseWriter;
	
	private final AudioStatusDatabaseWriter audioStatusDatabaseWriter;

	/**
	 * Builds every collaborator from the one ContentResolver, which the three database writers
	 * share.
	 */
	public CameraConfigurationInfoClient(ContentResolver contentResolver) {
		this(new ParamClient(), new ActionClient(), new RuntimeCameraDatabaseWriter(contentResolver), new DeviceParamDatabaseWriter(contentResolver), new AudioStatusDatabaseWriter(contentResolver));
	}

	public CameraConfigurationInfoClient(ParamClient paramClient, ActionClient actionClient, RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter, DeviceParamDatabaseWriter deviceParamDatabaseWriter, AudioStatusDatabaseWriter audioStatusDatabaseWriter) {
		this.paramClient = paramClient;
		this.actionClient = actionClient;
		this.runtimeCameraDatabaseWriter = runtimeCameraDatabaseWriter;
		this.deviceParamDatabaseWriter = deviceParamDatabaseWriter;
		this.audioStatusDatabaseWriter = audioStatusDatabaseWriter;
	}

	/**
	 * Returns at once; the work runs in Bolts continuations, so a failure never reaches the caller
	 * and is only logged in saveConfigurationInfo.
	 */
	public void loadCameraConfigurationAsync(final Camera camera, String password) {
		
		AxisLog.d("Camera configuration loading is starting for: " + camera.getIdentifier());

		CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
		final CancellationToken ct = cancellationTokenSource.getToken();
		final VapixDevice vapixDevice = getVapixDevice(camera, password);
		// Anonymous continuations can capture only final locals, so this mutable holder carries
		// the parsed multi-port status from the parameter step to the rule step.
		final DeviceConfiguration configurationHolder = new DeviceConfiguration();

		// onSuccessTask runs the next step only if the parameter fetch succeeded; a fault or
		// cancellation skips it and goes straight to continueWith below.
		paramClient
				.getParametersAsync(vapixDevice, ct, getParametersToFetch(camera.getVideoSource()))
				.onSuccessTask(new Continuation<Map<String, String>, Task<List<VapixActionRule>>>() {
					@Override
					public Task<List<VapixActionRule>> then(Task<Map<String, String>> task) throws InvalidServerResponseVapixException {
						Map<String, String> params = task.getResult();

						MultiPortMultiViewStatus multiPortMultiViewStatus = MultiPortMultiViewStatusSimplifiedParser
								.parseMultiPortMultiViewStatus(params);
						configurationHolder.setMultiPortMultiViewStatus(multiPortMultiViewStatus);
						
						// All fetched parameters, including the resolution ones not parsed here,
						// are stored under the camera's serial number.
						deviceParamDatabaseWriter.update(params, camera.getSerialNumber());
						
						int videoSource = camera.getVideoSource();
						String serialNumber = camera.getSerialNumber();
						// The audio parameters depend on the video source, matching the index used
						// in getParametersToFetch, so the audio status is stored per source.
						AudioStatus audioStatus = AudioStatusParser.parseAudioStatus(videoSource, params);
						audioStatusDatabaseWriter.writeAudioStatus(audioStatus, serialNumber, videoSource);
						
						// Returning this task makes the chain wait for the rule fetch; an
						// exception thrown above faults the chain instead, and no rules are
						// fetched.
						return actionClient.getActionRulesAsync(vapixDevice, ct);
					}
				})
				.continueWith(new Continuation<List<VapixActionRule>, Void>() {
					// continueWith runs whether the chain succeeded or faulted, so
					// saveConfigurationInfo must check the task state itself.
					@Override
					public Void then(Task<List<VapixActionRule>> task) {
						saveConfigurationInfo(task, camera, configurationHolder);
						return null;
					}
				});
	}

	/**
	 * Unions the three parser key sets; the HashSet drops any key they share, and the result is
	 * read-only.
	 */
	private static Set<String> getParametersToFetch(int videoSourceIndex) {
		Set<String> paramsToFetch = new HashSet<>();
		paramsToFetch.addAll(MultiPortMultiViewStatusSimplifiedParser.MULTI_PORT_MULTI_VIEW_PARAMETERS);
		paramsToFetch.addAll(ResolutionParser.RESOLUTION_PARAMETERS);
		paramsToFetch.addAll(AudioStatusParser.getAudioStatusParameters(videoSourceIndex));
		return Collections.unmodifiableSet(paramsToFetch);
	}

	private VapixDevice getVapixDevice(Camera camera, String password) {
		return new VapixDevice(camera.getAddress(), camera.getPort(),
				UserRoleHelper.toString(camera.getUserRole()), password, camera.getSerialNumber());
	}

	/**
	 * Writes nothing on failure, so earlier database values stay. On success, a null or empty rule
	 * list still writes NO_ACTION_RULE for both statuses.
	 */
	private void saveConfigurationInfo(Task<List<VapixActionRule>> task, Camera camera,
											 DeviceConfiguration configurationHolder) {
		if (task.isFaulted()) {
			AxisLog.d("Camera configuration loading failed for: " + camera.getIdentifier());

		} else {
			RecordingStatus motionStatus = RecordingStatus.NO_ACTION_RULE;
			RecordingStatus continuousStatus = RecordingStatus.NO_ACTION_RULE;
			boolean motionIsEnabled = false;
			boolean motionRuleExists = false;
			List<VapixActionRule> actionRules = task.getResult();
			if (actionRules != null && !actionRules.isEmpty()) {
				for (VapixActionRule rule : actionRules) {
					// A rule is checked as continuous first, so a name matching both patterns
					// counts only as continuous.
					boolean isContinuousRecordingRule = ActionRuleNaming.isContinuousRecordingActionRuleName(rule.getName(), camera.getVideoSource(), configurationHolder.getMultiPortMultiViewStatus(), camera.getSerialNumber());
					if (isContinuousRecordingRule) {
						// If several rules match, the last one in the list decides the continuous
						// status.
						continuousStatus = rule.isEnabled() ? RecordingStatus.ENABLED : RecordingStatus.DISABLED;
					} else if (ActionRuleNaming.isMotionRecordingActionRuleName(rule.getName(), camera.getVideoSource(), configurationHolder.getMultiPortMultiViewStatus(), camera.getSerialNumber())) {
						//there might be several motion recording rules, the motion status is enabled if any of them is enabled
						motionRuleExists = true;
						// For example, a disabled motion rule followed by an enabled one gives
						// true; once it is true, later disabled rules cannot reset it.
						motionIsEnabled = motionIsEnabled || rule.isEnabled();
					}
				}
			}

			//if the rules exist we will read if it is disabled or enabled
			if (motionRuleExists) {
				// Three outcomes: no matching rule keeps NO_ACTION_RULE, all matching rules
				// disabled gives DISABLED, and any enabled one gives ENABLED.
				motionStatus = motionIsEnabled ? RecordingStatus.ENABLED : RecordingStatus.DISABLED;
			}

			saveInfoToDb(camera, motionStatus, continuousStatus);

			AxisLog.d("Camera configuration loading finished successfully for: " + camera.getIdentifier()
					+ " motion: " + RecordingStatus.ENABLED.equals(motionStatus)
					+ " continuous: " + RecordingStatus.ENABLED.equals(continuousStatus));
		}
	}

	private void saveInfoToDb(Camera camera, RecordingStatus motion, RecordingStatus continuous) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("my_axis_camera_id", camera.getMyAxisCameraLocalDatabaseId());
		contentValues.put("motion_recording_status", motion.getValue());
		contentValues.put("continuous_recording_status", continuous.getValue());
		// The local id goes both into the values and in as the row selector; the write is
		// asynchronous and may finish after this method returns.
		runtimeCameraDatabaseWriter.updateAsync(contentValues, camera.getMyAxisCameraLocalDatabaseId());
	}

	/**
	 * Written only in the first continuation and read only in the second, which Bolts runs after
	 * it, so no locking is used.
	 */
	private static class DeviceConfiguration {

		private MultiPortMultiViewStatus multiPortMultiViewStatus;

		void setMultiPortMultiViewStatus(MultiPortMultiViewStatus multiPortMultiViewStatus) {
			this.multiPortMultiViewStatus = multiPortMultiViewStatus;
		}

		MultiPortMultiViewStatus getMultiPortMultiViewStatus() {
			return multiPortMultiViewStatus;
		}
	}

}
