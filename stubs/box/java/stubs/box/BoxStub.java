package stubs.box;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an advertising display box on MQTT: it subscribes uad/Ad_Box/&lt;id&gt;/# and answers each
 * command on uad/Ad_Box/back/&lt;id&gt;/&lt;command&gt; with a flat JSON object of string values made from the
 * command it got. It keeps the commands it received, in order.
 */
public class BoxStub {
    public final String deviceId;
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final MqttClient client;

    public BoxStub(String broker, String deviceId) throws MqttException {
        this.deviceId = deviceId;
        client = new MqttClient(broker, "box-" + deviceId, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        String prefix = "uad/Ad_Box/" + deviceId + "/";
        client.subscribe(prefix + "#", (topic, message) -> {
            String command = topic.substring(prefix.length());
            String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            received.add(command + ":" + payload);
            String answer = "{\"result\":\"ok\",\"command\":\"" + command + "\",\"device\":\"" + deviceId
                    + "\",\"message\":\"" + payload.replace("\"", "'") + "\"}";
            MqttMessage reply = new MqttMessage(answer.getBytes(StandardCharsets.UTF_8));
            reply.setQos(1);
            client.publish("uad/Ad_Box/back/" + deviceId + "/" + command, reply);
        });
    }

    public void close() throws MqttException {
        client.disconnect();
        client.close();
    }
}
