/*
 * Reply whose resultData is a list of Data_program, alongside the inherited code and message.
 */
package com.example.uad.advertisingcontrol.Model;

import java.util.List;

/**
 * 我的节目数据模型
 */

public class ImpData_MyProgram extends BaseImpData {
    private List<Data_program> resultData;

    public List<Data_program> getResultData() {
        return resultData;
    }
}
