package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

/**
 * Request to create a club. Every field is always sent, so unset numbers go out as 0 and unset
 * strings as the text "null", except subject and logo, which the create screens never set and
 * which go out empty.
 */
public class ClubCreate extends ApiRequest {
    public final String apiName = "ClubCreateReq";
    private long cityId;
    private long carModelId;
    private String name;
    private String logo;
    private String description;
    private String tags;
    private int clubType;
    private String subject;
    private String applicantName;
    private String applicantCardNo;
    private String applicantPhoneNo;
    private String checkCode;

    public ClubCreate(int urlCode) {
        this.urlCode = urlCode;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCarModelId(long carModelId) {
        this.carModelId = carModelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public void setApplicantCardNo(String applicantCardNo) {
        this.applicantCardNo = applicantCardNo;
    }

    public void setApplicantPhoneNo(String applicantPhoneNo) {
        this.applicantPhoneNo = applicantPhoneNo;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    @Override
    public String getQuery() {
        // Parameter names differ from field names: carModelId goes out as clubCarModelId, name as
        // clubName, subject as clubSubject and description as des. Typed text is URL-encoded.
        return "?cityId=" + cityId
                + "&clubCarModelId=" + carModelId
                + "&clubType=" + clubType
                + "&clubSubject=" + (subject == null ? "" : subject)
                + "&clubName=" + encode(name)
                + "&logo=" + (logo == null ? "" : logo)
                + "&des=" + encode(description)
                + "&tags=" + encode(tags)
                + "&applicantName=" + encode(applicantName)
                + "&applicantCardNo=" + applicantCardNo
                + "&applicantPhoneNo=" + applicantPhoneNo
                + "&checkCode=" + checkCode;
    }
}
