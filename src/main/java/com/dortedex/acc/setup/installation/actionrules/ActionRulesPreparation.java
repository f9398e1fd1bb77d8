/*
 * Fetches the device's action templates and then its event instances, one request after the other,
 * and returns them as a Pair with templates first and topics second. If either request fails, the
 * returned task fails and no Pair is built.
 */
package com.dortedex.acc.setup.installation.actionrules;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionTemplate;
import com.dortedex.lib.vapix3.event.EventClient;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.List;

class ActionRulesPreparation {
    private ActionClient actionClient;
    private EventClient eventClient;

    public ActionRulesPreparation() {
        this(new EventClient(), new ActionClient());
    }

    ActionRulesPreparation(EventClient eventClient, ActionClient actionClient) {
        this.eventClient = eventClient;
        this.actionClient = actionClient;
    }

    Task<Pair<List<VapixActionTemplate>, List<VapixTopic>>> getTemplatesAndConditionsAsync(
            final VapixDevice device, final CancellationToken ct) {
        // A Capture carries the templates past the second request, whose task only holds the
        // topics, so the final step can pair both.
        final Capture<List<VapixActionTemplate>> templatesCapture = new Capture<List<VapixActionTemplate>>();
        return actionClient.getActionTemplatesAsync(device, ct).onSuccessTask(new Continuation<List<VapixActionTemplate>, Task<List<VapixTopic>>>() {
            @Override
            public Task<List<VapixTopic>> then(Task<List<VapixActionTemplate>> task) {
                templatesCapture.set(task.getResult());
                // The event request starts only after the template request succeeded, with the
                // same device and cancellation token.
                return eventClient.getEventInstancesAsync(device, ct);
            }
        }).onSuccess(new Continuation<List<VapixTopic>, Pair<List<VapixActionTemplate>, List<VapixTopic>>>() {
            @Override
            public Pair<List<VapixActionTemplate>, List<VapixTopic>> then(Task<List<VapixTopic>> task) {
                List<VapixActionTemplate> templates = templatesCapture.get();
                List<VapixTopic> conditions = task.getResult();

                return new Pair<List<VapixActionTemplate>, List<VapixTopic>>(templates, conditions);
            }
        });
    }
}
