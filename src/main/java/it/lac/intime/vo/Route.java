/*
 * Carries one route's data: its date and departure time, the driver, two truck references, two
 * distance figures, the ordered RouteRow stops and a set of Boolean flags that turn features and
 * screens on or off. Every field is a boxed or object type and may be null. Each getter returns
 * its field as is, and each setter stores its argument without checks or conversion.
 */
package it.lac.intime.vo;

import java.util.ArrayList;
import java.util.Date;

public class Route {

	private String areasToAvoid;
	/**
	 * java.util.Date is mutable and is kept and returned by reference, so a caller changing it
	 * changes this route's date.
	 */
	private Date date;
	/**
	 * Held as plain text; this class neither parses nor validates it.
	 */
	private String departureTime;
	private Driver driver;
	private String drivingRestrictions;
	/**
	 * A second Truck reference, stored separately from truck below; nothing here keeps the two in
	 * step.
	 */
	private Truck drivingTruck;
	/**
	 * From here on, a null flag is distinct from false, since no field gets a default value in
	 * this class.
	 */
	private Boolean enableFinalCustomersHours;
	private Boolean enableGoogleMaps;
	private Boolean enableHereMap;
	private Boolean enableHistoricalTraffic;
	private Boolean enableTrip;
	private Long id;
	/**
	 * The accessors drop the "is" prefix, so JavaBean introspection sees the property as
	 * "superDriver" while the field is named "isSuperDriver".
	 */
	private Boolean isSuperDriver;
	/**
	 * An integer figure kept apart from the Double travelKm; no conversion or link between them
	 * exists here.
	 */
	private Integer km;
	private String label;
	/**
	 * Only stored; this class never derives or increments it.
	 */
	private Integer nextSequence;
	/**
	 * The ordered stops of the route; the list itself is shared, not copied.
	 */
	private ArrayList<RouteRow> routeRows;
	/**
	 * Free text, like areasToAvoid and drivingRestrictions, kept unparsed.
	 */
	private String routingFeatures;
	private Boolean showArrivalDeparture;
	private Boolean showAttachments;
	private Boolean showBarcode;
	private Boolean showCompartments;
	private Boolean showCustomerNotes;
	private Boolean showEdas;
	private Boolean showFinalCustomerCode;
	private Boolean showNextPlans;
	private Boolean showOrders;
	private Boolean showPreviousPlans;
	private Boolean showQuantity;
	private Boolean showRfid;
	private Boolean showSeal;
	private Boolean showSignature;
	private Boolean signatureArrivalWarehouse;
	private Boolean signatureDepartureWarehouse;
	/**
	 * Fractional distance, separate from the whole-number km above.
	 */
	private Double travelKm;
	private Truck truck;

	public String getAreasToAvoid() {
		return areasToAvoid;
	}

	public void setAreasToAvoid(String areasToAvoid) {
		this.areasToAvoid = areasToAvoid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public String getDrivingRestrictions() {
		return drivingRestrictions;
	}

	public void setDrivingRestrictions(String drivingRestrictions) {
		this.drivingRestrictions = drivingRestrictions;
	}

	public Truck getDrivingTruck() {
		return drivingTruck;
	}

	/**
	 * The parameter is named truck, but it is stored in drivingTruck, not in the truck field.
	 */
	public void setDrivingTruck(Truck truck) {
		this.drivingTruck = truck;
	}

	public Boolean getEnableFinalCustomersHours() {
		return enableFinalCustomersHours;
	}

	public void setEnableFinalCustomersHours(Boolean enableFinalCustomersHours) {
		this.enableFinalCustomersHours = enableFinalCustomersHours;
	}

	public Boolean getEnableGoogleMaps() {
		return enableGoogleMaps;
	}

	public void setEnableGoogleMaps(Boolean enableGoogleMaps) {
		this.enableGoogleMaps = enableGoogleMaps;
	}

	public Boolean getEnableHereMap() {
		return enableHereMap;
	}

	public void setEnableHereMap(Boolean enableHereMap) {
		this.enableHereMap = enableHereMap;
	}

	public Boolean getEnableHistoricalTraffic() {
		return enableHistoricalTraffic;
	}

	public void setEnableHistoricalTraffic(Boolean enableHistoricalTraffic) {
		this.enableHistoricalTraffic = enableHistoricalTraffic;
	}

	public Boolean getEnableTrip() {
		return enableTrip;
	}

	public void setEnableTrip(Boolean enableTrip) {
		this.enableTrip = enableTrip;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Named without the "is" prefix, matching setSuperDriver below.
	 */
	public Boolean getSuperDriver() {
		return isSuperDriver;
	}

	public void setSuperDriver(Boolean isSuperDriver) {
		this.isSuperDriver = isSuperDriver;
	}

	public Integer getKm() {
		return km;
	}

	public void setKm(Integer km) {
		this.km = km;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getNextSequence() {
		return nextSequence;
	}

	public void setNextSequence(Integer nextSequence) {
		this.nextSequence = nextSequence;
	}

	/**
	 * Hands out the stored list itself, so adding or removing rows through it changes this route.
	 */
	public ArrayList<RouteRow> getRouteRows() {
		return routeRows;
	}

	/**
	 * Keeps the caller's list, so later changes by the caller show up here; null is stored as is.
	 */
	public void setRouteRows(ArrayList<RouteRow> routeRows) {
		this.routeRows = routeRows;
	}

	public String getRoutingFeatures() {
		return routingFeatures;
	}

	public void setRoutingFeatures(String routingFeatures) {
		this.routingFeatures = routingFeatures;
	}

	public Boolean getShowArrivalDeparture() {
		return showArrivalDeparture;
	}

	public void setShowArrivalDeparture(Boolean showArrivalDeparture) {
		this.showArrivalDeparture = showArrivalDeparture;
	}

	public Boolean getShowAttachments() {
		return showAttachments;
	}

	public void setShowAttachments(Boolean showAttachments) {
		this.showAttachments = showAttachments;
	}

	public Boolean getShowBarcode() {
		return showBarcode;
	}

	public void setShowBarcode(Boolean showBarcode) {
		this.showBarcode = showBarcode;
	}

	public Boolean getShowCompartments() {
		return showCompartments;
	}

	public void setShowCompartments(Boolean showCompartments) {
		this.showCompartments = showCompartments;
	}

	public Boolean getShowCustomerNotes() {
		return showCustomerNotes;
	}

	public void setShowCustomerNotes(Boolean showCustomerNotes) {
		this.showCustomerNotes = showCustomerNotes;
	}

	public Boolean getShowEdas() {
		return showEdas;
	}

	public void setShowEdas(Boolean showEdas) {
		this.showEdas = showEdas;
	}

	public Boolean getShowFinalCustomerCode() {
		return showFinalCustomerCode;
	}

	public void setShowFinalCustomerCode(Boolean showFinalCustomerCode) {
		this.showFinalCustomerCode = showFinalCustomerCode;
	}

	public Boolean getShowNextPlans() {
		return showNextPlans;
	}

	public void setShowNextPlans(Boolean showNextPlans) {
		this.showNextPlans = showNextPlans;
	}

	public Boolean getShowOrders() {
		return showOrders;
	}

	public void setShowOrders(Boolean showOrders) {
		this.showOrders = showOrders;
	}

	public Boolean getShowPreviousPlans() {
		return showPreviousPlans;
	}

	public void setShowPreviousPlans(Boolean showPreviousPlans) {
		this.showPreviousPlans = showPreviousPlans;
	}

	public Boolean getShowQuantity() {
		return showQuantity;
	}

	public void setShowQuantity(Boolean showQuantity) {
		this.showQuantity = showQuantity;
	}

	public Boolean getShowRfid() {
		return showRfid;
	}

	public void setShowRfid(Boolean showRfid) {
		this.showRfid = showRfid;
	}

	public Boolean getShowSeal() {
		return showSeal;
	}

	public void setShowSeal(Boolean showSeal) {
		this.showSeal = showSeal;
	}

	public Boolean getShowSignature() {
		return showSignature;
	}

	public void setShowSignature(Boolean showSignature) {
		this.showSignature = showSignature;
	}

	public Boolean getSignatureArrivalWarehouse() {
		return signatureArrivalWarehouse;
	}

	public void setSignatureArrivalWarehouse(Boolean signatureArrivalWarehouse) {
		this.signatureArrivalWarehouse = signatureArrivalWarehouse;
	}

	public Boolean getSignatureDepartureWarehouse() {
		return signatureDepartureWarehouse;
	}

	public void setSignatureDepartureWarehouse(Boolean signatureDepartureWarehouse) {
		this.signatureDepartureWarehouse = signatureDepartureWarehouse;
	}

	public Double getTravelKm() {
		return travelKm;
	}

	public void setTravelKm(Double travelKm) {
		this.travelKm = travelKm;
	}

	public Truck getTruck() {
		return truck;
	}

	/**
	 * Replaces only truck; drivingTruck is left unchanged.
	 */
	public void setTruck(Truck truck) {
		this.truck = truck;
	}

}
