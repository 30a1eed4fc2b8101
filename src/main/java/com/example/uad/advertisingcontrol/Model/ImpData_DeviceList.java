/*
 * Reply whose resultData is a list of Data_device, alongside the inherited code and message.
 */
package com.example.uad.advertisingcontrol.Model;

import java.util.List;

/**
 *  设备列表
 */

public class ImpData_DeviceList extends BaseImpData {

    private List<Data_device> resultData;

    public List<Data_device> getResultData() {
        return resultData;
    }
}
