package com.example.uad.advertisingcontrol;

import org.json.JSONArray;

/**
 * Model of a translation lookup response; its field names mirror the JSON keys in the sample
 * below.
 */
public class Translation {

    /**
     * status : 1
     * content : {"from":"en-CHS","to":"en-ENG","vendor":"ciba","out":"On inception,"","ph_en":"dɪˈsepʃ(ə)n","ph_am":"dɪˈsepʃ(ə)n","ph_en_mp3":"http://res.iciba.com/mp3/u/0/ce/3b/cd3b87ebf1fea43b8a402a9bc3886eaf.mp3","ph_am_mp3":"http://res.iciba.com/mp3/us/0/ce/3b/cd3b87ebf1fea43b8a402a9bc3886eaf.mp3","ph_tts_mp3":"http://res.iciba.com/mp3/98662837bd2bf9e84289eb9e9157e8d6_zh-CHS.mp3","word_mean":["n. 开端; 开始; 起初; 假始; [法]高尚的冒险"]}
     */

    private int status;
    /**
     * show() reads this without a null check, so content must be set before show() is called.
     */
    private content content;


    private static class content{
        /**
         * from : en-CHS
         * to : en-ENG
         * vendor : ciba
         * out : On inception,"
         * word_name : "inception"
         * ph_en : dɪˈsepʃ(ə)n
         * ph_am : dɪˈsepʃ(ə)n
         * ph_en_mp3 : http://res.iciba.com/mp3/u/0/ce/3b/cd3b87ebf1fea43b8a402a9bc3886eaf.mp3
         * ph_am_mp3 : http://res.iciba.com/mp3/us/0/ce/3b/cd3b87ebf1fea43b8a402a9bc3886eaf.mp3
         * ph_tts_mp3 : http://res.iciba.com/mp3/98662837bd2bf9e84289eb9e9157e8d6_zh-CHS.mp3
         * word_mean : ["n. 开端; 开始; 起初; 假始; [法]高尚的冒险"]
         */

        private String ph_en;
        private String ph_am;
        private String ph_en_mp3;
        private String ph_am_mp3;
        private String ph_tts_mp3;
        /**
         * In the sample, word_mean is a JSON array of meaning strings.
         */
        private JSONArray word_mean;
    }



    /**
     * Prints only the phonetic fields, the audio links and the meanings; status is not printed.
     */
    public void show(){
        System.out.println(content.ph_am);
        System.out.println(content.ph_am_mp3);
        System.out.println(content.ph_en);
        System.out.println(content.ph_en_mp3);
        System.out.println(content.ph_tts_mp3);
        System.out.println(content.word_mean);
    }
}
