/*
 * Describes one shop product for listing and detail screens: name, icon, HTML description, sale
 * and market prices, an optional price range, freight, sales count, stock, purchase limit and a
 * status code. Plain getters and setters expose each field. writeToParcel and the protected Parcel
 * constructor move the fields through a Parcel in one fixed order, and CREATOR lets the platform
 * rebuild instances.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.List;

/**
 * 商品
 */
public class Product extends BaseEntity {
    private long id;
    private String productName;
    private String productIcon;
    private String productDes;  // html
    private double salePrice;
    private double marketPrice;
    /**
     * The list is expected to hold two entries, lowest price then highest. The class checks
     * neither size nor order, so a list with one entry or none passes through untouched.
     */
    private List<Double> priceRange;  // [最低价, 最高价]
    private double freight;
    /**
     * saledCount, stock and buyLimit are ints with no bounds check. A buyLimit of 0 is stored as
     * given, and what 0 means is left to the code that reads it.
     */
    private int saledCount;
    private int stock;
    private int buyLimit;
    private int status;  // 5000 已下架

    public Product() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public String getProductDes() {
        return productDes;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public List<Double> getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(List<Double> priceRange) {
        this.priceRange = priceRange;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public int getSaledCount() {
        return saledCount;
    }

    public void setSaledCount(int saledCount) {
        this.saledCount = saledCount;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getBuyLimit() {
        return buyLimit;
    }

    public void setBuyLimit(int buyLimit) {
        this.buyLimit = buyLimit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(productName);
        dest.writeString(productIcon);
        dest.writeString(productDes);
        dest.writeDouble(salePrice);
        dest.writeDouble(marketPrice);
        // writeList stores each element with a type tag, so the Doubles come back as Doubles. A
        // null list is written as a marker and read back as null.
        dest.writeList(priceRange);
        dest.writeDouble(freight);
        dest.writeInt(saledCount);
        dest.writeInt(stock);
        dest.writeInt(buyLimit);
        dest.writeInt(status);
    }

    protected Product(Parcel in) {
        id = in.readLong();
        productName = in.readString();
        productIcon = in.readString();
        productDes = in.readString();
        salePrice = in.readDouble();
        marketPrice = in.readDouble();
        // Double's class loader is passed because readArrayList needs a loader to resolve element
        // types, and boxed Doubles resolve with it.
        priceRange = in.readArrayList(Double.class.getClassLoader());
        freight = in.readDouble();
        saledCount = in.readInt();
        stock = in.readInt();
        buyLimit = in.readInt();
        status = in.readInt();
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
