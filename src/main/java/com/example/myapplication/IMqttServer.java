/*
 * Operations a bound client can call on the MQTT service; mqttService.MqttBinder implements them.
 */
package com.example.myapplication;

public interface IMqttServer {
    public void mqttSubscribeTopic(String topicName);// 订阅一个主题
    public void publish(String topic, String message); // 发布一个消息
    boolean pushBackTopic(String topic, String backTopic, String message);//push 一个Topic 并返回应答Topic

}
