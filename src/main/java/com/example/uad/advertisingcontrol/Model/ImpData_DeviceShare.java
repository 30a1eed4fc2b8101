/*
 * Reply whose resultData is a list of Data_share, alongside the inherited code and message.
 */
package com.example.uad.advertisingcontrol.Model;

import java.util.List;

/**
 * 设备共享信息
 */

public class ImpData_DeviceShare extends BaseImpData{
    private List<Data_share> resultData;

    public List<Data_share> getResultData() {
        return resultData;
    }
}
