/*
 * Serializable holder for one vehicle's attributes, kept as strings.
 */
package com.drabeto;

import java.io.Serializable;

public final class CarInfo implements Serializable {

    /**
     * Each field keeps the raw string it was given, with no parsing or checks; a field never set
     * stays null.
     */
    private String carNumber;
    /**
     * CarListHandler fills tx and ty from a row's TX and TY attributes.
     */
    private String tx;
    private String ty;
    private String azimuth;
    private String upDownStatus;
    private String speed;
    private String temperature;
    private String isAir;

    public final String getCarNumber() {
        return this.carNumber;
    }

    public final void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public final String getUpDownStatus() {
        return this.upDownStatus;
    }

    public final void setTx(String tx) {
        this.tx = tx;
    }

    public final String getSpeed() {
        return this.speed;
    }

    public final void setTy(String ty) {
        this.ty = ty;
    }

    public final String getIsAir() {
        return this.isAir;
    }

    public final void setAzimuth(final String azimuth) {
        this.azimuth = azimuth;
    }

    public final void setUpDownStatus(final String upDownStatus) {
        this.upDownStatus = upDownStatus;
    }

    public final void setSpeed(final String speed) {
        this.speed = speed;
    }

    public final void setTemperature(final String temperature) {
        this.temperature = temperature;
    }

    public final void setIsAir(final String isAir) {
        this.isAir = isAir;
    }
}
