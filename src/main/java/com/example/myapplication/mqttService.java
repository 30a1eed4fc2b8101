/*
 * Keeps a Paho MQTT client connected using settings from the AllParameter SharedPreferences, which
 * are seeded with defaults on first create. Binding supplies the topic list through the
 * topic_quantity and Topic_1…Topic_n extras. init then builds the client and connects on a
 * background thread, subscribing to each topic and publishing isLine to uad/<numbering>, with
 * NotLine as the will on the same topic. A one-second Handler tick retries the connection every
 * tenth tick while disconnected. Incoming messages and connection changes leave as local com.UAD
 * broadcasts. Publishing while disconnected sends an error broadcast. Callers use MqttBinder or
 * start intents carrying a HOW extra.
 */
package com.example.myapplication;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class mqttService extends Service {
    /**
     * Holds the connection settings and the persisted mqttPublishNumber and mqttReceiveNumber
     * counters.
     */
    SharedPreferences ParameterSP;
    private ScheduledExecutorService scheduler;//定时器服务

    private MqttClient mqttClient;//客户端
    private MqttConnectOptions mqttConnectOptions;//连接配置
    MqttMessage message;//消息
    private String  numbering, host, userName, passWord, clientId;
    private int connectionTimeOut, keepAliveInterval;
    /**
     * QoS 2 (exactly once) is used for every published message and for the will.
     */
    private Integer qos = 2;//消息等级
    private boolean isCleanSession;

    //发送广播回调
    LocalBroadcastManager localBroadcastManager;

    //每秒轮询
    private int reconnectSeconds = 0;//重连计时（秒）
    private Handler mHandler = new Handler();
    private Runnable reconnectTimer = new Runnable() {

        @Override
        public void run() {

            // Reposted before anything else, so the one-second tick keeps running. On every tenth
            // tick, about 10 seconds, the counter resets and a connect is tried if the client is
            // down. Any exception, including one while mqttClient is still null before the first
            // bind, is swallowed.
            mHandler.postDelayed(this, 1000 );
            System.out.println("test1 -- real-time-date " );
            reconnectSeconds++;
            //若是mqtt 掉线
            if(reconnectSeconds==10){
                reconnectSeconds=0;
                System.out.println("test -- mqtt_timeoutReconnect");
                try{
                    if(!mqttClient.isConnected()){
                        System.out.println("---- mqtt connecting  ----");
                        mqtt_connect();
                    }
                }catch(Exception e){
                }
            }
        }
    };
    //Topic
    private HashMap<String,String> Topic ;
    /**
     * Number of subscribed topics, stored under keys Topic_1 up to Topic_<quantity> in Topic.
     */
    private int Topic_quantity;

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("-------Service onCreate()  进入了mqtt服务-------");
        //第一次使用SharePreference
        ParameterSP = getSharedPreferences("AllParameter", MODE_PRIVATE);
        //SP初始化
        if (!ParameterSP.getBoolean("initial", false)) {
            // Defaults are written only while the initial flag is unset, so values changed later
            // survive restarts.
            SharedPreferences.Editor editor = ParameterSP.edit();
            editor.putBoolean("initial", true);//初始化
            editor.putInt("AllBTDevices", 0);//初始化
            editor.putString("Numbering", "Station_9527");//初始化
            editor.putString("Host", "tcp://mqtt.example:1883");//初始化
            // The device's ANDROID_ID becomes the MQTT client id read by getParameters.
            String deviceNubmer = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);//获取设备号
            editor.putString("DeviceNubmer", deviceNubmer);//初始化
            editor.putString("HostUser", "mqtt_user");//初始化
            editor.putString("HostPassWord", "CHANGE_ME");//初始化
            editor.putBoolean("IsCleanSession", true);//初始化
            editor.putInt("ConnectionTimeOut", 25);//初始化
            editor.putInt("KeepAliveInterval", 25);//初始值
            editor.commit();
        }
        //赋值参数
        getParameters();
        //开启定时器
        System.out.println("test1 -- getParameters");
        // The first reconnect tick runs one second after create.
        mHandler.postDelayed(reconnectTimer,1000);

        //应用内广播
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplication().getBaseContext());

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("-----进入service onBind ------");
        // Defaults to 1 topic when the extra is absent. A missing Topic_i string is stored as
        // null.
        Topic_quantity = intent.getIntExtra("topic_quantity",1);
        Topic = new HashMap<String, String>();
        for(int i=1;i<=Topic_quantity;i++){
            Topic.put("Topic_"+i,intent.getStringExtra("Topic_"+i));
        }
        // Topic must be filled before init, because the connect thread subscribes from it.
        init();
        return new MqttBinder();
    }
    /**
     * Copies the stored settings into fields. init reads these, so call this first after the
     * preferences change.
     */
    public void getParameters(){
        numbering = ParameterSP.getString("Numbering", "");
        host = ParameterSP.getString("Host", "");
        clientId = ParameterSP.getString("DeviceNubmer", "");
        userName = ParameterSP.getString("HostUser", "");
        passWord = ParameterSP.getString("HostPassWord", "");
        isCleanSession = ParameterSP.getBoolean("IsCleanSession", true);
        connectionTimeOut = ParameterSP.getInt("ConnectionTimeOut", 0);
        keepAliveInterval = ParameterSP.getInt("KeepAliveInterval", 0);
    }
    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("----Service onStart-----");
        try {
            // Reads the HOW extra. RStartConnect tears down the current client, reports off,
            // reloads the settings and builds a new client. PublishMessage forwards topic_check
            // and message. A missing extra or other runtime error ends in the outer catch.
            if (intent.getStringExtra("HOW").equals("RStartConnect")) {
                System.out.println("--Service How = RStarConnect--");
                try {
                    mqttClient.disconnect();
                    mqttClient.close();
                    setBroadcast("connection", "off");
                } catch (MqttException e) {
                    System.out.println(e);
                }
                getParameters();
                init();
            } else if (intent.getStringExtra("HOW").equals("PublishMessage")) {
                System.out.println("___Service Onstart Publishmessage____-");
                publishMessage(intent.getStringExtra("topic_check"), intent.getStringExtra("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mqtt_connect() {
        // Connecting runs on its own thread because the synchronous client's connect blocks until
        // done or timed out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("------mqtt is connnecting--------");
                try {
                    mqttClient.connect(mqttConnectOptions);
                    if (mqttClient.isConnected()) {
                        setBroadcast("connection", "on");
                        for(int i=1;i<=Topic_quantity;i++){
                            String topic = Topic.get("Topic_"+i);
                            mqttClient.subscribe(topic);
                        }
                        System.out.println("------mqtt was connnected--------");
                        // Presence message, the counterpart of the NotLine will the broker sends
                        // on an unexpected disconnect.
                        publishMessage("uad/" + numbering, "isLine");
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }).start();
    }
    /*
     *描述：订阅一个消息
     * 参数 topicName 订阅的消息
     * 结果  true 客户端已连接并已尝试订阅
     * */
    public boolean subscribeTopic(String topicName) {
        // Returns true whenever the client is connected, even if subscribe threw. It returns false
        // when the client is null or disconnected.
        boolean flag = false;
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                mqttClient.subscribe(topicName);
            } catch (MqttException e) {
                e.printStackTrace();
            }
            flag = true;
        }
        return flag;
    }

    public void init() {
        try {
            System.out.println("------MQTT is initing------");
            //MQTT信道
            mqttClient = new MqttClient(host, clientId, new MemoryPersistence());
            //MQTT参数设置
            mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setUserName(userName);//用户账号
            mqttConnectOptions.setPassword(passWord.toCharArray());//密码
            mqttConnectOptions.setCleanSession(isCleanSession);//true:重新连接时，不接受历史消息
            mqttConnectOptions.setConnectionTimeout(connectionTimeOut);//连接超时
            mqttConnectOptions.setKeepAliveInterval(keepAliveInterval);//心跳间隔
            // The broker publishes NotLine on uad/<numbering> if this client drops without a clean
            // disconnect.
            mqttConnectOptions.setWill("uad/" + numbering, "NotLine".getBytes(), qos, false);//遗嘱消息
            System.out.println("inital ------ " + mqttConnectOptions);
            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    //连接丢失后，一般在这里面进行重连
                    setBroadcast("connection","off");
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    System.out.println("-----deliveryComplete---发送消息------" + token.isComplete());
                    //记录发送数量
                    SharedPreferences.Editor editor = ParameterSP.edit();
                    // Read-increment-write of the stored count, for example 41 becomes 42,
                    // committed on each delivery.
                    int mqttPublishNumber = ParameterSP.getInt("mqttPublishNumber", 0);//初始化
                    editor.putInt("mqttPublishNumber", mqttPublishNumber+1);
                    editor.commit();
                }

                @Override
                public void messageArrived(String topicName, MqttMessage message) throws Exception {
                    //subscribe后得到的消息会执行到这里面
                    System.out.println("-----messageArrived---------");
                    //记录接收数量
                    SharedPreferences.Editor editor = ParameterSP.edit();
                    int mqttReceiveNumber = ParameterSP.getInt("mqttReceiveNumber", 0);//初始化
                    editor.putInt("mqttReceiveNumber", mqttReceiveNumber+1);
                    editor.commit();
                    System.out.println("消息:" + message.toString());
                    // Forwards the topic as how and the payload text as what to local receivers.
                    setBroadcast(topicName, message.toString());
                }
            });
            //连接服务器
            mqtt_connect();
        } catch (Exception e) {
            System.out.println("msg " + e.getMessage());
            System.out.println("loc " + e.getLocalizedMessage());
            System.out.println("cause " + e.getCause());
            System.out.println("excep " + e);
        }
    }


    /**
     * Returns 网络正常 when an active network is available, and 网络异常 when there is none or it is
     * unavailable.
     */
    private String isConnectIsNomarl() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String name = "网络异常";
        if (info != null && info.isAvailable()) {
            name = "网络正常";
            info.getTypeName();
        }
        return name;
    }

    public void publishMessage(final String topic, final String payload) {
        // Runs off the caller's thread because publishing at QoS 2 can block on the broker's
        // acknowledgements.
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("+++++进入 Service PublishMessage++");
                if (mqttClient.isConnected()) {
                    MqttMessage message = new MqttMessage(payload.getBytes());
                    message.setQos(qos);
                    try {
                        mqttClient.publish(topic, message);
                    } catch (MqttException me) {
                        System.out.println("reason " + me.getReasonCode());
                        System.out.println("msg " + me.getMessage());
                        System.out.println("loc " + me.getLocalizedMessage());
                        System.out.println("cause " + me.getCause());
                        System.out.println("excep " + me);
                    }
                } else {
                    System.out.println("----未连接服务器---");
                    sendErrorBoradcast();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        System.out.println("-----进入service OnDestroy ------");
        // The timer is removed before closing, so it cannot start a connect on the client being
        // shut down.
        mHandler.removeCallbacks(reconnectTimer);
        try {
            System.out.println("service Destroy");
            mqttClient.disconnect();
            mqttClient.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("-----进入service onUnbind ------");
        try {
            // Disconnect and close errors are ignored. The timer keeps ticking until onDestroy.
            mqttClient.disconnect();
            mqttClient.close();
        } catch (MqttException e) {

        }
        return super.onUnbind(intent);
    }

    //MQTT回调
    private  void setBroadcast(String topic,String message){
        // Sent only inside the app through LocalBroadcastManager, to receivers registered for
        // com.UAD, such as Receiver.
        Intent intent = new Intent();  //Itent就是我们要发送的内容
        intent.setAction("com.UAD");   //设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
        intent.putExtra("how",topic);
        intent.putExtra("what",message);
        localBroadcastManager.sendBroadcast(intent);
    }
    public void sendErrorBoradcast(){
        Intent intent = new Intent();
        // Carries no extras; only the error action marks the failed publish or subscribe.
        intent.setAction("error");
        localBroadcastManager.sendBroadcast(intent);
    }



    /**
     * 返回一个MqttBinder对像实例
     *
     * 业务的实现方法定义在 MqttBinder 中
     */
    public class MqttBinder extends Binder implements IMqttServer {

        @Override
        public void mqttSubscribeTopic(String topicName) {
            subscribeTopic(topicName);
        }

        @Override
        public void publish(String topic, String message) {
            publishMessage(topic,message);
        }

        @Override
        public boolean pushBackTopic(String topic, String backTopic, String message) {
            // Subscribes to the reply topic before publishing, so a reply cannot arrive before the
            // subscription exists. If not connected, it returns false and also sends the error
            // broadcast.
            if (subscribeTopic(backTopic)){
                publishMessage(topic,message);
                return true;
            }else {
                if (!mqttClient.isConnected()){
                    sendErrorBoradcast();
                }
                return false;
             }
        }
    }
}
