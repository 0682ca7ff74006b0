/*
 * Holds one line of an order: the product and spec it refers to, their display names and icon, the
 * quantity and four money values, and lets Android pass it through a Parcel. writeToParcel writes
 * the eleven own fields in a fixed sequence, the protected Parcel constructor reads them back in
 * that same sequence, and CREATOR rebuilds instances by handing the Parcel to that constructor.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 订单明细实体
 */
public class OrderDetail extends BaseEntity {

    private long productId;     // 平台自编号
    private String productName; // 品名
    private String productIcon; // 图标URL
    private String brandName;   // 品牌
    private String specName;    // 规格
    private long specId;       // 平台自编号
    private int count;          // 数量
    private double price;       // 售价
    private double marketPrice; // 市场价
    private double discount;    // 折扣
    /**
     * Stored exactly as set; nothing in this class computes it from price, count or discount, so
     * callers keep these values consistent themselves.
     */
    private double amount;      // 总金额

    public double getAmount() {
        return amount;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getCount() {
        return count;
    }

    public double getDiscount() {
        return discount;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getSpecId() {
        return specId;
    }

    public String getSpecName() {
        return specName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSpecId(long specId) {
        this.specId = specId;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    @Override
    public String toString() {
        return "OrderDetail{" +
                "productId=" + productId +
                ", productName='" + productName + '\'' +
                ", productIcon='" + productIcon + '\'' +
                ", brandName='" + brandName + '\'' +
                ", specName='" + specName + '\'' +
                ", specId=" + specId +
                ", count=" + count +
                ", price=" + price +
                ", marketPrice=" + marketPrice +
                ", discount=" + discount +
                ", amount=" + amount +
                '}';
    }

    /**
     * No-argument constructor that builds an empty detail; numbers start at zero and strings at
     * null until the setters fill them.
     */
    public OrderDetail() {
    }

    @Override
    public int describeContents() {
        // Zero tells Android the flattened form holds no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its part first, ahead of every field of this class.
        super.writeToParcel(dest, flags);
        // The order here is the wire format: each write must line up with the matching read in the
        // Parcel constructor, so adding, removing or moving a field means changing both places the
        // same way.
        dest.writeLong(productId);
        dest.writeString(productName);
        dest.writeString(productIcon);
        dest.writeString(brandName);
        dest.writeString(specName);
        dest.writeLong(specId);
        dest.writeInt(count);
        dest.writeDouble(price);
        dest.writeDouble(marketPrice);
        dest.writeDouble(discount);
        dest.writeDouble(amount);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a string written as null
     * reads back as null.
     */
    protected OrderDetail(Parcel in) {
        productId = in.readLong();
        productName = in.readString();
        productIcon = in.readString();
        brandName = in.readString();
        specName = in.readString();
        specId = in.readLong();
        count = in.readInt();
        price = in.readDouble();
        marketPrice = in.readDouble();
        discount = in.readDouble();
        amount = in.readDouble();
    }

    public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel source) {
            // Each Parcel yields a fresh instance built by the protected constructor.
            return new OrderDetail(source);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new OrderDetail[size];
        }
    };
}
