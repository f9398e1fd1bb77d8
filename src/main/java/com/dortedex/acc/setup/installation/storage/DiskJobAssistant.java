package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixJob;

/**
 * Used to keep track of jobs related to installation of disks.
 */
class DiskJobAssistant {
    /**
     * How long to wait between each call to check the job progress.
     */
    private static final int DEFAULT_POLL_INTERVAL_MILLIS = 5000;

    /**
     * Prevent waiting indefinitely if the job stops making progress.
     */
    private static final int MAX_NBR_OF_POLL_REQUESTS_WITHOUT_PROGRESS = 30;

    private final DisksClient disksClient;

    DiskJobAssistant() {
        this(new DisksClient());
    }

    DiskJobAssistant(DisksClient disksClient) {
        this.disksClient = disksClient;
    }

    /**
     * Returns a Task representing the completion of the VapixJob. If the job stops making
     * progress DiskInstallationException will be returned. The polling for the job to complete
     * is done with a pollIntervalMillis delay between each call.
     */
    Task<Void> waitForJobAsync(VapixDevice device, VapixJob job, int pollIntervalMillis,
                              CancellationToken ct) {
        // Progress and stall count live in Capture objects so every recursive poll shares them.
        // Progress starts at 0, so a job stuck at 0 counts as stalled from the first poll.
        final Capture<Integer> progress = new Capture<>(0);
        final Capture<Integer> noProgressCounter = new Capture<>(0);

        return waitForJobProgressAsync(device, job, pollIntervalMillis, ct, progress,
                                       noProgressCounter);
    }

    /**
     * @see DiskJobAssistant#waitForJobAsync(com.dortedex.lib.vapix3.VapixDevice,
     * com.dortedex.lib.vapix3.disks.VapixJob, int, bolts.CancellationToken)
     */
    Task<Void> waitForJobAsync(VapixDevice device, VapixJob job, CancellationToken ct) {
        return waitForJobAsync(device, job, DEFAULT_POLL_INTERVAL_MILLIS, ct);
    }

    private Task<Void> waitForJobProgressAsync(final VapixDevice device, final VapixJob job, final int
            pollIntervalMillis, final CancellationToken ct, final Capture<Integer> progress,
                                               final Capture<Integer> noProgressCounter) {
        // Each poll fetches the job fresh. Polls are chained through delays instead of a loop, so
        // no thread blocks while waiting.
        return disksClient.getDiskJobAsync(device, job.getDiskId(), job.getJobId(), ct).onSuccessTask(
                new Continuation<VapixJob, Task<Void>>() {
            @Override
            public Task<Void> then(Task<VapixJob> task) throws DiskInstallationException {
                VapixJob newJob = task.getResult();
                int newProgress = newJob.getProgress();

                // Progress of 100 or more ends the wait successfully.
                if (newProgress >= 100) {
                    return Task.forResult(null);
                }

                // Any change in progress resets the stall count, including a decrease.
                if (newProgress == progress.get()) {
                    noProgressCounter.set(noProgressCounter.get() + 1);
                } else {
                    noProgressCounter.set(0);
                    progress.set(newProgress);
                }

                // With the defaults, this fails after 30 polls without change at 5000 ms apart,
                // about 150 seconds of stall.
                if (noProgressCounter.get() >= MAX_NBR_OF_POLL_REQUESTS_WITHOUT_PROGRESS) {
                    throw new DiskInstallationException("The job stopped making progress");
                }

                // The token goes only to the job request, not to the delay, so cancellation takes
                // effect at the next poll.
                return Task.delay(pollIntervalMillis).onSuccessTask(new Continuation<Void, Task<Void>>
                        () {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return waitForJobProgressAsync(device, job, pollIntervalMillis, ct, progress,
                                noProgressCounter);
                    }
                });
            }
        });
    }
}
