/*
 * Builds an order submission. The product id, count, freight and delivery details are filled in
 * through setters after construction, and getQuery then writes them out.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class OrderCommitRequest extends ApiRequest {

    public final String endpoint = "OrderCommitReq";

    private long productId;

    private String address;

    private String tel;

    private String receiver;

    private double freight;

    private int count;

    private String remark;

    public OrderCommitRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getQuery() {
        // The text fields go through encode, and the numbers are appended directly; Java writes a
        // freight of 10 as "10.0". The order is fixed, and a field that was never set is sent as
        // 0, 0.0 or encode's result for null.
        return "?productId=" + productId + "&address=" + encode(address) + "&tel=" + encode(tel) + "&receiver=" + encode(receiver) + "&freight=" + freight + "&count="
                + count + "&remark=" + encode(remark);
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
