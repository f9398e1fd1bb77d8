package com.dortedex.lib.vapix3.event;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.stubs.camera.StandInCamera;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000107", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void listsEventInstanceTopicTree() throws Exception {
        // The whole tree comes back from one call, so every check after it is a plain walk over
        // the returned objects.
        List<VapixTopic> topics = await(new EventClient().getEventInstancesAsync(device(camera.start(), "root", "pass"), CT));

        VapixTopic storage = topics.get(0);
        // The root topic and its children can use different namespaces: Storage is ONVIF while its
        // child is AXIS.
        assertEquals(Namespace.ONVIF, storage.getNamespace());
        assertEquals("Storage", storage.getName());
        VapixTopic status = storage.getSubTopics().get(0);
        assertEquals(Namespace.AXIS, status.getNamespace());
        VapixTopic available = status.getSubTopics().get(0);
        assertEquals(Namespace.AXIS, available.getNamespace());
        // Only the third level is a real topic, so only that node carries a message.
        assertTrue(available.isTopic());
        VapixMessage message = available.getMessage();
        // The message is a property event, with a disk_id source item and a boolean data item.
        assertTrue(message.isProperty());
        assertEquals("disk_id", message.getSource().get(0).getName());
        assertEquals(SimpleItemType.BOOLEAN, message.getData().get(0).getType());
        // The third root topic is checked two levels down to confirm that deeper branches are
        // parsed as well.
        assertEquals("vmd3_video_1", topics.get(2).getSubTopics().get(0).getSubTopics().get(0).getName());
    }
}
