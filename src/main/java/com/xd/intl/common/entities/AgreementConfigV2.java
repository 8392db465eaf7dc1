/*
 * The agreements the user must accept (GET /api/init/v2/agreement): their version and pages.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.bean.XDGAgreement;

import java.util.List;

public class AgreementConfigV2 {
    @SerializedName("version")
    public String version;
    @SerializedName("agreements")
    public List<XDGAgreement> agreements;
}
