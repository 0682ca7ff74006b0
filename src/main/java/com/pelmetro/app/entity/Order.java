/*
 * Order is a parcelable record of one shop order: the receiver and contact data, money amounts, a
 * status code, stage times as text, and its line items. getStatusDesc turns the status code into a
 * display label. writeToParcel and the protected Parcel constructor must stay in lockstep, field
 * by field and type by type, because the constructor reads values by position. The line items
 * travel through OrderDetail's own parcel code, and CREATOR is the hook the platform uses to
 * rebuild an Order, or an array of them, from a Parcel.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.List;

/**
 * 订单
 */
public class Order extends BaseEntity {
    /**
     * 订单状态的显示文字：1000 待付款，2000 已付款，3000 已发货，4000 已完成，9000 已取消
     */
    public static String getStatusDesc(int status) {
        // Only exact matches on the five codes get a label. A value between them, such as 2500, or
        // the int default 0 of an unset status falls to the default branch and yields an empty
        // string, never null.
        switch (status) {
            case 1000:
                return "待付款";
            case 2000:
                return "已付款";
            case 3000:
                return "已发货";
            case 4000:
                return "已完成";
            case 9000:
                return "已取消";
            default:
                return "";
        }
    }

    private long id;
    private String orderNo;
    private int status;
    /**
     * Amount and freight are independent doubles; nothing in this class adds them together or
     * rounds them.
     */
    private double amount;
    private double freight;
    private String receiver;
    private String tel;
    private String address;
    private String remark;
    /**
     * The four stage times are plain strings passed through unparsed; this class checks neither
     * their format nor their order.
     */
    private String createTime;
    private String payTime;
    private String deliveryTime;
    private String receivedTime;
    /**
     * The line items may be null, and the getter returns this same list reference, so edits made
     * through it change this order.
     */
    private List<OrderDetail> orderDetails;

    public Order() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first, then this class's fields. The numeric fields use
        // fixed-width writes, so changing a writeInt to writeLong here without the matching read
        // shifts every later field.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(orderNo);
        dest.writeInt(status);
        dest.writeDouble(amount);
        dest.writeDouble(freight);
        dest.writeString(receiver);
        dest.writeString(tel);
        dest.writeString(address);
        dest.writeString(remark);
        dest.writeString(createTime);
        dest.writeString(payTime);
        dest.writeString(deliveryTime);
        dest.writeString(receivedTime);
        // writeTypedList also records a null list, and createTypedArrayList in the constructor
        // turns that back into null rather than an empty list.
        dest.writeTypedList(orderDetails);
    }

    protected Order(Parcel in) {
        id = in.readLong();
        orderNo = in.readString();
        status = in.readInt();
        amount = in.readDouble();
        freight = in.readDouble();
        receiver = in.readString();
        tel = in.readString();
        address = in.readString();
        remark = in.readString();
        createTime = in.readString();
        payTime = in.readString();
        deliveryTime = in.readString();
        receivedTime = in.readString();
        // OrderDetail.CREATOR rebuilds each item, so OrderDetail has to stay Parcelable with a
        // consistent write order of its own.
        orderDetails = in.createTypedArrayList(OrderDetail.CREATOR);
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
