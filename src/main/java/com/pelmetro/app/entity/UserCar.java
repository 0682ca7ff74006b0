/*
 * Describes a car attached to a user: brand and model as both text and ids, a brand image, plate
 * and engine numbers, driving years and a type code. It is Parcelable. writeToParcel writes
 * BaseEntity's part and then ten fields, and CREATOR fills a new instance from the parcel in that
 * same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class UserCar extends BaseEntity {

  private long id;

  /**
   * carBrand and carModel hold names, while carBrandId and carModelId hold ids. Each setter
   * updates only its own field, so keeping a name consistent with its id is left to the caller.
   */
  private String carBrand;

  private String carModel;

  private String carNo;

  private String engineNo;

  /**
   * driveYears is a String here, whereas UserParams holds it as an int.
   */
  private String driveYears;

  private String brandImg;

  private long carBrandId;

  private long carModelId;

  private int carType;

  public String getBrandImg() {
    return brandImg;
  }

  public String getCarBrand() {
    return carBrand;
  }

  public long getCarBrandId() {
    return carBrandId;
  }

  public String getCarModel() {
    return carModel;
  }

  public long getCarModelId() {
    return carModelId;
  }

  public String getCarNo() {
    return carNo;
  }

  public int getCarType() {
    return carType;
  }

  public String getDriveYears() {
    return driveYears;
  }

  public String getEngineNo() {
    return engineNo;
  }

  public long getId() {
    return id;
  }

  public void setBrandImg(String brandImg) {
    this.brandImg = brandImg;
  }

  public void setCarBrand(String carBrand) {
    this.carBrand = carBrand;
  }

  public void setCarBrandId(long carBrandId) {
    this.carBrandId = carBrandId;
  }

  public void setCarModel(String carModel) {
    this.carModel = carModel;
  }

  public void setCarModelId(long carModelId) {
    this.carModelId = carModelId;
  }

  public void setCarNo(String carNo) {
    this.carNo = carNo;
  }

  public void setCarType(int carType) {
    this.carType = carType;
  }

  public void setDriveYears(String driveYears) {
    this.driveYears = driveYears;
  }

  public void setEngineNo(String engineNo) {
    this.engineNo = engineNo;
  }

  public void setId(long id) {
    this.id = id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The parcel layout is positional: one long, six strings, two longs, then an int. Changing any
    // type or position here requires the same change in createFromParcel.
    dest.writeLong(this.id);
    dest.writeString(this.carBrand);
    dest.writeString(this.carModel);
    dest.writeString(this.carNo);
    dest.writeString(this.engineNo);
    dest.writeString(this.driveYears);
    dest.writeString(this.brandImg);
    dest.writeLong(this.carBrandId);
    dest.writeLong(this.carModelId);
    dest.writeInt(this.carType);
  }

  public static final Parcelable.Creator<UserCar> CREATOR = new Parcelable.Creator<UserCar>() {
    @Override
    public UserCar createFromParcel(Parcel source) {
      // No constructor is declared, so the implicit one is used and each field is then set
      // directly from the parcel.
      UserCar carInfo = new UserCar();
      carInfo.id = source.readLong();
      carInfo.carBrand = source.readString();
      carInfo.carModel = source.readString();
      carInfo.carNo = source.readString();
      carInfo.engineNo = source.readString();
      carInfo.driveYears = source.readString();
      carInfo.brandImg = source.readString();
      carInfo.carBrandId = source.readLong();
      carInfo.carModelId = source.readLong();
      carInfo.carType = source.readInt();
      return carInfo;
    }

    @Override
    public UserCar[] newArray(int size) {
      return new UserCar[size];
    }
  };
}
