/*
 * Exercises ActionClient against a locally started StandInCamera. It lists action templates, adds
 * an action configuration and a rule whose single condition starts it, then reads both back.
 * Finally it removes them and checks that removing the rule a second time fails with a
 * rule-not-found fault. Each client call returns a Bolts Task that VapixTestSupport's await or
 * error blocks on, and the ids from the add calls feed the later reads and removals.
 */
package com.dortedex.lib.vapix3.action;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRuleNotFoundFault;
import com.dortedex.lib.vapix3.event.MessageContent;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000106", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void addsListsAndRemovesRecordingRule() throws Exception {
        // start() returns the camera itself, so it can be passed straight to device. The login
        // uses the password given when the camera was built.
        VapixDevice device = device(camera.start(), "root", "pass");
        ActionClient client = new ActionClient();

        List<String> tokens = new ArrayList<>();
        // Every template must carry 4 parameters. The loop also collects the tokens for the check
        // below.
        for (VapixActionTemplate template : await(client.getActionTemplatesAsync(device, CT))) {
            tokens.add(template.getTemplateToken());
            assertEquals(4, template.getParameters().size());
        }
        assertTrue(tokens.contains(RecordToLocalStorageUnlimitedVapixActionConfiguration.TEMPLATE_TOKEN_RECORD_TO_LOCAL_STORAGE_UNLIMITED));

        // The task resolves to the new configuration's id, which becomes the rule's primary
        // action.
        int configurationId = await(client.addActionConfigurationAsync(device,
                new RecordToLocalStorageUnlimitedVapixActionConfiguration("ACC_MotionAction", "streamprofile=Quality", "SD_DISK", 3, 5), CT));
        // The topic is two filters joined into one string, and the same strings must come back
        // unchanged from getActionRulesAsync.
        String topic = TopicFilter.combine(TopicFilter.createOnvif("RuleEngine"), TopicFilter.createAxis("VMD3/vmd3_video_1"));
        String content = MessageContent.create("active", "1");
        int ruleId = await(client.addActionRuleAsync(device, new VapixActionRule(null, "ACC_Motion", true, configurationId, null,
                null, Collections.singletonList(new VapixEventDescription(topic, content))), CT));

        // get(0) relies on the fresh camera holding only the rule just added.
        VapixActionRule rule = await(client.getActionRulesAsync(device, CT)).get(0);
        assertEquals(ruleId, (int) rule.getId());
        assertEquals("ACC_Motion", rule.getName());
        assertEquals(configurationId, rule.getPrimaryAction());
        assertEquals(topic, rule.getConditions().get(0).getTopicFilter());
        assertEquals(content, rule.getConditions().get(0).getMessageContent());
        // The "SD_DISK" constructor argument is stored under the storage_id parameter.
        assertEquals("SD_DISK", await(client.getActionConfigurationsAsync(device, CT)).get(0).getActionParameters().get("storage_id"));

        await(client.removeActionRuleAsync(ruleId, device, CT));
        // The first removal succeeded, so the second one must fail. error returns the task's
        // exception, which carries the fault as its cause.
        Exception fault = error(client.removeActionRuleAsync(ruleId, device, CT));
        assertTrue(fault instanceof InvalidRequestVapixException);
        assertTrue(fault.getCause() instanceof SoapActionRuleNotFoundFault);
        await(client.removeActionConfigurationAsync(configurationId, device, CT));
        // Both removals have run, so the rule list is empty again.
        assertTrue(await(client.getActionRulesAsync(device, CT)).isEmpty());
    }
}
