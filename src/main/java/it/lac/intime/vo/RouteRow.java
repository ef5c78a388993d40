/*
 * Holds one stop of a delivery route as a mutable bean with nullable boxed fields, and lets
 * Android pass it between components as a Parcelable. writeToParcel flattens a fixed subset of the
 * fields in a set order, and the protected Parcel constructor, reached through CREATOR, reads them
 * back in exactly that order, so the two must always be changed together. Fields outside that
 * subset, such as the Date values, the BigDecimal amounts, the attachments, the signatures, the
 * status and the pod map, are not written and are null on the receiving side. The getters and
 * setters only store and return references, with no checks.
 */
package it.lac.intime.vo;

import android.os.Parcel;
import android.os.Parcelable;

import it.lac.intime.enums.DeliveryStatus;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RouteRow implements Parcelable {

	private String coords;
	/**
	 * None of the Date fields in this class is written to the parcel, so every one of them is null
	 * in an instance rebuilt through CREATOR.
	 */
	private Date arrivalTime;
	private List<Attachment> attachments;
	private Date breakFrom;
	private Date breakTo;
	private String customerAddress;
	private String customerCode;
	private String customerInfo;
	private String customerName;
	private Date day;
	private Date deliveryFrom;
	private Date deliveryTo;
	private String edas;
	private String edasDeadline;
	private Date departureTime;
	private Date effectiveArrivalTime;
	private Date effectiveDepartureTime;
	/**
	 * Exposed through getSuperDriver and setSuperDriver rather than an "is" accessor; not
	 * parceled.
	 */
	private Boolean isSuperDriver;
	private Integer lastStepEnabled;
	private Boolean last;
	private Attachment customerSignature;
	private Attachment driverSignature;
	private String info;
	private Long id;
	/**
	 * The text and BigDecimal forms of latitude and longitude are separate fields with separate
	 * setters; only the String forms travel in the parcel.
	 */
	private String latitudeString;
	private BigDecimal latitude;
	private String longitudeString;
	private BigDecimal longitude;
	private String loadReference;
	private String notes;
	private Boolean notSent;
	private String orderCode;
	private String orderReference;
	private Integer palletNumber;
	private String phoneNumber;
	private String reference;
	private Boolean showArrivalDeparture;
	private DeliveryStatus status;
	private String seal;
	private Integer sequence;
	private Boolean showReturns;
	private String tripCode;
	private String tripDetail;
	private Integer index;
	private String type;
	private List<TripPoint> subTripsCoords;
	/**
	 * Nested map stored by reference as given; it is not parceled and nothing here validates its
	 * shape.
	 */
	private Map<String, Map<String, List<Map<String, String>>>> pod;
	private BigDecimal quantity;
	private BigDecimal value;
	private String volumeDetail;
	private BigDecimal effectiveQuantity;
	private String stockJson;
	private List<Map<String, String>> reserveNotes;
	private Date estimatedHour;

	/**
	 * Android finds this static field by name to rebuild instances: createFromParcel delegates to
	 * the reading constructor, and newArray only allocates an array whose slots are null.
	 */
	public static final Parcelable.Creator<RouteRow> CREATOR = new Parcelable.Creator<RouteRow>() {
		public RouteRow createFromParcel(Parcel p) {
			return new RouteRow(p);
		}

		public RouteRow[] newArray(int size) {
			return new RouteRow[size];
		}
	};


	/**
	 * Reads values in the order writeToParcel wrote them; reading one value out of step shifts
	 * every later field onto the wrong bytes. Strings rely on Parcel's own null handling, while
	 * nullable numbers and Booleans carry an explicit marker byte.
	 */
	protected RouteRow(Parcel in) {
		coords = in.readString();
		customerAddress = in.readString();
		customerCode = in.readString();
		customerName = in.readString();
		edas = in.readString();
		edasDeadline = in.readString();
		// Presence byte: 0 means null and nothing follows; any other value means a long follows,
		// as writeToParcel writes 1 before the value.
		if(in.readByte() != 0) {
			id = in.readLong();
		}
		else {
			id = null;
		}
		if(in.readByte() != 0) {
			index = in.readInt();
		}
		else {
			index = null;
		}
		info = in.readString();
		// Tri-state byte for a nullable Boolean: 0 gives null, 1 gives true, and any other value
		// gives false, so the 2 that writeToParcel writes for false decodes as false.
		byte tmpLast = in.readByte();
		last = (tmpLast == 0)? null : (tmpLast == 1);
		latitudeString = in.readString();
		loadReference = in.readString();
		longitudeString = in.readString();
		notes = in.readString();
		byte tmpNotSent = in.readByte();
		notSent = (tmpNotSent == 0)? null : (tmpNotSent == 1);
		orderCode = in.readString();
		orderReference = in.readString();
		if(in.readByte() != 0) {
			palletNumber = in.readInt();
		}
		else {
			palletNumber = null;
		}
		phoneNumber = in.readString();
		reference = in.readString();
		seal = in.readString();
		// The test is written the other way round from the other numeric fields but decodes
		// identically: 0 means null, anything else means an int follows.
		if(in.readByte() == 0) {
			sequence = null;
		}
		else {
			sequence = in.readInt();
		}
		byte tmpShowReturns = in.readByte();
		showReturns = (tmpShowReturns == 0)? null : (tmpShowReturns == 1);

		// These three strings close the parcel layout; a new parceled field has to be added at the
		// same position on both the writing and the reading side.
		tripDetail = in.readString();
		type = in.readString();
		volumeDetail = in.readString();

	}

	public Date getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(Date arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public Date getBreakFrom() {
		return breakFrom;
	}

	public void setBreakFrom(Date breakFrom) {
		this.breakFrom = breakFrom;
	}

	public Date getBreakTo() {
		return breakTo;
	}

	public void setBreakTo(Date breakTo) {
		this.breakTo = breakTo;
	}

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getCustomerInfo() {
		return customerInfo;
	}

	public void setCustomerInfo(String customerInfo) {
		this.customerInfo = customerInfo;
	}
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Attachment getCustomerSignature() {
		return customerSignature;
	}

	public void setCustomerSignature(Attachment customerSignature) {
		this.customerSignature = customerSignature;
	}

	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public Date getDeliveryFrom() {
		return deliveryFrom;
	}

	public void setDeliveryFrom(Date deliveryFrom) {
		this.deliveryFrom = deliveryFrom;
	}

	public Date getDeliveryTo() {
		return deliveryTo;
	}

	public void setDeliveryTo(Date deliveryTo) {
		this.deliveryTo = deliveryTo;
	}

	public Date getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(Date departureTime) {
		this.departureTime = departureTime;
	}

	public Attachment getDriverSignature() {
		return driverSignature;
	}

	public void setDriverSignature(Attachment driverSignature) {
		this.driverSignature = driverSignature;
	}

	public String getEdas() {
		return edas;
	}

	public void setEdas(String edas) {
		this.edas = edas;
	}

	public String getEdasDeadline() {
		return edasDeadline;
	}

	public void setEdasDeadline(String edasDeadline) {
		this.edasDeadline = edasDeadline;
	}

	public Date getEffectiveArrivalTime() {
		return effectiveArrivalTime;
	}

	public void setEffectiveArrivalTime(Date effectiveArrivalTime) {
		this.effectiveArrivalTime = effectiveArrivalTime;
	}

	public Date getEffectiveDepartureTime() {
		return effectiveDepartureTime;
	}

	public void setEffectiveDepartureTime(Date effectiveDepartureTime) {
		this.effectiveDepartureTime = effectiveDepartureTime;
	}


	public BigDecimal getEffectiveQuantity() {
		return this.effectiveQuantity;
	}

	public void setEffectiveQuantity(BigDecimal effectiveQuantity) {
		this.effectiveQuantity = effectiveQuantity;
	}

	public Date getEstimatedHour() { return this.estimatedHour; }

	public void setEstimatedHour(Date estimatedHour) { this.estimatedHour = estimatedHour; }

	public Long getId() {
		return id;
	}

	/**
	 * A null id survives parceling because writeToParcel writes a 0 presence byte instead of
	 * unboxing it.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Boolean getSuperDriver() { return isSuperDriver; }

	public void setSuperDriver(Boolean superDriver) { isSuperDriver = superDriver; }

	public Boolean getLast() {
		return last;
	}

	public void setLast(Boolean last) {
		this.last = last;
	}

	public Integer getLastStepEnabled() { return lastStepEnabled; }

	public void setLastStepEnabled(Integer lastStepEnabled) { this.lastStepEnabled = lastStepEnabled; }

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public String getLatitudeString() {
		return latitudeString;
	}

	/**
	 * Stores only the text form; the BigDecimal latitude field is left untouched, so the two forms
	 * are not kept in step here.
	 */
	public void setLatitudeString(String latitude) {
		this.latitudeString = latitude;
	}

	public String getLoadReference() {
		return loadReference;
	}

	public void setLoadReference(String loadReference) {
		this.loadReference = loadReference;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public String getLongitudeString() {
		return longitudeString;
	}

	/**
	 * Like setLatitudeString, this changes only longitudeString and never the BigDecimal
	 * longitude.
	 */
	public void setLongitudeString(String longitude) {
		this.longitudeString = longitude;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Boolean getNotSent() {
		return notSent;
	}

	public void setNotSent(Boolean notSent) {
		this.notSent = notSent;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderReference() {
		return orderReference;
	}

	public void setOrderReference(String orderReference) {
		this.orderReference = orderReference;
	}

	public Integer getPalletNumber() {
		return palletNumber;
	}

	public void setPalletNumber(Integer palletNumber) {
		this.palletNumber = palletNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes made by the caller are seen by this
	 * row.
	 */
	public Map<String, Map<String, List<Map<String, String>>>> getPod() {
		return this.pod;
	}

	public void setPod(Map<String, Map<String, List<Map<String, String>>>> pod) {
		this.pod = pod;
	}

	public BigDecimal getQuantity() {
		return this.quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public List<Map<String, String>> getReserveNotes() {
		return reserveNotes;
	}

	public void setReserveNotes(List<Map<String, String>> reserveNotes) {
		this.reserveNotes = reserveNotes;
	}

	public String getSeal() {
		return seal;
	}

	public void setSeal(String seal) {
		this.seal = seal;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public Boolean getShowArrivalDeparture() {
		return showArrivalDeparture;
	}

	public void setShowArrivalDeparture(Boolean showArrivalDeparture) {
		this.showArrivalDeparture = showArrivalDeparture;
	}

	public Boolean getShowReturns() {
		return showReturns;
	}

	public void setShowReturns(Boolean showReturns) {
		this.showReturns = showReturns;
	}

	public DeliveryStatus getStatus() {
		return status;
	}

	public void setStatus(DeliveryStatus status) {
		this.status = status;
	}

	public String getStockJson() {
		return this.stockJson;
	}

	public void setStockJson(String stockJson) {
		this.stockJson = stockJson;
	}

	public List<TripPoint> getSubTripsCoords() {
		return subTripsCoords;
	}

	public void setSubTripsCoords(List<TripPoint> subTripsCoords) {
		this.subTripsCoords = subTripsCoords;
	}

	public String getTripCode() {
		return tripCode;
	}

	public void setTripCode(String tripCode) {
		this.tripCode = tripCode;
	}

	public String getTripDetail() {
		return tripDetail;
	}

	public void setTripDetail(String tripDetail) {
		this.tripDetail = tripDetail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public String getVolumeDetail() {
		return volumeDetail;
	}

	public void setVolumeDetail(String volumeDetail) {
		this.volumeDetail = volumeDetail;
	}

	/**
	 * Returning 0 declares that the flattened form contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the parceled subset in the order the Parcel constructor expects; flags is not used.
	 * Strings go through writeString, which accepts null, but writeLong and writeInt take
	 * primitives, so unboxing a null Long, Integer or Boolean would throw NullPointerException;
	 * hence the marker bytes before each of them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(coords);
		dest.writeString(customerAddress);
		dest.writeString(customerCode);
		dest.writeString(customerName);
		dest.writeString(edas);
		dest.writeString(edasDeadline);
		// Example: id = 42L writes byte 1 and then the long 42; id = null writes only byte 0, and
		// the reader then skips the long.
		if(id == null) {
			dest.writeByte((byte) 0x00);
		}
		else {
			dest.writeByte((byte) 0x01);
			dest.writeLong(id);
		}
		if(index == null) {
			dest.writeByte((byte) 0x00);
		}
		else {
			dest.writeByte((byte) 0x01);
			dest.writeInt(index);
		}
		dest.writeString(info);
		// Encodes null as 0, true as 1 and false as 2; for example last = Boolean.FALSE writes 2,
		// which the constructor maps to false because 2 is not 1.
		dest.writeByte((byte) (last == null? 0x00 : (last? 0x01: 0x02)));
		dest.writeString(latitudeString);
		dest.writeString(loadReference);
		dest.writeString(longitudeString);
		dest.writeString(notes);
		dest.writeByte((byte) (notSent == null? 0x00 : (notSent? 0x01: 0x02)));
		dest.writeString(orderCode);
		dest.writeString(orderReference);
		if(palletNumber == null) {
			dest.writeByte((byte) 0x00);
		}
		else {
			dest.writeByte((byte) 0x01);
			dest.writeInt(palletNumber);
		}
		dest.writeString(phoneNumber);
		dest.writeString(reference);
		dest.writeString(seal);
		// Same presence-byte scheme as id, with an int payload.
		if(sequence == null) {
			dest.writeByte((byte) 0x00);
		}
		else {
			dest.writeByte((byte) 0x01);
			dest.writeInt(sequence);
		}
		// Same 0/1/2 encoding as last and notSent, decoded by the constructor in the matching
		// position.
		dest.writeByte((byte) (showReturns == null? 0x00: (showReturns? 0x01: 0x02)));
		dest.writeString(tripDetail);
		dest.writeString(type);
		dest.writeString(volumeDetail);
	}

}
