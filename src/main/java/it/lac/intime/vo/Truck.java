/*
 * Mutable holder for one vehicle's plate, code, TruckType, dimensions and maximum load, with one
 * getter and one setter per field and no checks, so any field may be null.
 */
package it.lac.intime.vo;

import it.lac.intime.enums.TruckType;

import java.math.BigDecimal;

public class Truck {
    private String plate;
    private TruckType type;
    /**
     * Dimensions and maxLoad are stored exactly as given; no unit, scale or range is enforced
     * here.
     */
    private BigDecimal height;
    private BigDecimal length;
    private BigDecimal maxLoad;
    private String truckCode;
    private BigDecimal width;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public TruckType getType() {
        return type;
    }

    public void setType(TruckType type) {
        this.type = type;
    }

    public BigDecimal getHeight() {
        return height;
    }

    public void setHeight(BigDecimal height) {
        this.height = height;
    }

    public BigDecimal getLength() {
        return length;
    }

    public void setLength(BigDecimal length) {
        this.length = length;
    }

    public BigDecimal getMaxLoad() {
        return maxLoad;
    }

    public void setMaxLoad(BigDecimal maxLoad) {
        this.maxLoad = maxLoad;
    }

    public String getTruckCode() {
        return truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }
}
