/*
 * Reply with an Object list resultData that has no getter; only code and message are readable.
 */
package com.example.uad.advertisingcontrol.Model;

import java.util.List;

public class ImpData_NoRequest extends BaseImpData {

    private List<Object> resultData;

    public ImpData_NoRequest() {
    }


}
