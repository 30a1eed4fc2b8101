/*
 * Reply whose resultData is a list of Data_program, alongside the inherited code and message.
 */
package com.example.uad.advertisingcontrol.Model;

import java.util.List;

/**
 * 发现节目数据模型
 */

public class ImpData_DiscoveryProgram extends BaseImpData {
    List<Data_program> resultData;

    public List<Data_program> getResultData() {
        return resultData;
    }
}
