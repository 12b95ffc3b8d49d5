package renvivik.controleacesso.model;

import java.util.Date;

import javax.validation.constraints.Size;

/**
 * Plain holder of what a device reports: station id, address, door count, model index and software
 * version. It is not a JPA entity.
 */
public class AccDeviceInformation {

    @Size(max = 255)
    private String StationId;
    @Size(max = 255)
    private String Address;
    @Size(max = 255)
    private Integer DoorCount;
    @Size(max = 255)
    private Integer DeviceModel;
    @Size(max = 255)
    private String SwVersionStr;
    private boolean configured;
    private Integer deviceMode;
    private Date lastTime;
    /**
     * Both per-port arrays have 10 slots indexed by port. Their setters throw
     * ArrayIndexOutOfBoundsException for a port outside 0..9.
     */
    private int[] doorDirections = new int[10];
    private boolean supportsFingerprint = false;
    private boolean[] supportsDirection = new boolean[10];

    /**
     * DeviceModel starts at 0, so the MODELOS lookups never unbox null on a fresh instance.
     */
    public AccDeviceInformation() {
        DeviceModel = 0;
        setConfigured(false);
    }

    /**
     * @return the StationId
     */
    public String getStationId() {
        return StationId;
    }

    /**
     * @param StationId the StationId to set
     */
    public void setStationId(String StationId) {
        this.StationId = StationId;
    }

    /**
     * @return the Address
     */
    public String getAddress() {
        return Address;
    }

    /**
     * @param Address the Address to set
     */
    public void setAddress(String Address) {
        this.Address = Address;
    }

    /**
     * @return the DoorCount
     */
    public Integer getDoorCount() {
        return DoorCount;
    }

    /**
     * @param doorCount the DoorCount to set
     */
    public void setDoorCount(Integer doorCount) {
        DoorCount = doorCount;
    }

    /**
     * 
     * @return the DeviceModel
     */
    public Integer getDeviceModel() {
        
        return DeviceModel;
    }

    /**
     * @param DeviceModel the DeviceModel to set
     */
    public void setDeviceModel(Integer DeviceModel) {
        this.DeviceModel = DeviceModel;
    }

    /**
     * Trims the text, removes the dots and parses the rest, so "1.2.3" gives 123 and " 2.10 "
     * gives 210. "1.20" and "12.0" both give 120. Returns null when the text is null or is not an
     * integer after the dots go, for example "1.2a".
     */
    public Integer getSwVersion() {
        if (SwVersionStr != null) {
            String numVersion = SwVersionStr.trim().replace(".", "");
            try {

                int version = Integer.parseInt(numVersion);
                return version;
            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }

    /**
     * Index into Dispositivo.MODELOS with a bounds check. A negative or too-large index yields
     * "Modelo desconhecido".
     */
    public String getDetectedModel() {
        if (DeviceModel != null && DeviceModel >= 0 && DeviceModel < Dispositivo.MODELOS.length) {
            return Dispositivo.MODELOS[DeviceModel];
        } else {
            return "Modelo desconhecido";
        }

    }

    @Override
    public String toString() {
        return StationId + " - Endereço: " + Address + " - " + getDetectedModel();
    }

    /**
     * @return the configured
     */
    public boolean isConfigured() {
        return configured;
    }

    /**
     * @param configured the configured to set
     */
    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    /**
     * @return the deviceMode
     */
    public Integer getDeviceMode() {
        return deviceMode;
    }

    /**
     * @param deviceMode the deviceMode to set
     */
    public void setDeviceMode(Integer deviceMode) {
        this.deviceMode = deviceMode;
    }

    /**
     * @return the doorDirections
     */
    public int[] getDoorDirections() {
        return doorDirections;
    }

    /**
     * @param doorDirections the doorDirections to set
     */
    public void setDoorDirections(int port, int doorDirections) {
        this.doorDirections[port] = doorDirections;
    }

    /**
     * Equality looks only at StationId. Address, model and every other field are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof AccDeviceInformation) {
            if (java.util.Objects.equals(((AccDeviceInformation) o).getStationId(), this.getStationId())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * @return the SwVersionStr
     */
    public String getSwVersionStr() {
        return SwVersionStr;
    }

    /**
     * @param SwVersionStr the SwVersionStr to set
     */
    public void setSwVersionStr(String SwVersionStr) {
        this.SwVersionStr = SwVersionStr;
    }

    /**
     * @return the supportsDirection
     */
    public boolean[] isSuportsDirection() {
        return supportsDirection;
    }
    
    /**
     * @param supportsDirection the supportsDirection to set
     */
    public void setSupportsDirection(int port, boolean supportsDirection) {
        this.supportsDirection[port] = supportsDirection;
    }

    /**
     * @return the supportsFingerprint
     */
    public boolean isSupportsFingerprint() {
        return supportsFingerprint;
    }

    /**
     * @param supportsFingerprint the supportsFingerprint to set
     */
    public void setSupportsFingerprint(boolean supportsFingerprint) {
        this.supportsFingerprint = supportsFingerprint;
    }

    @Override
    public int hashCode() {
        // Hashes StationId only, as equals does. A null station id gives 0.
        if (getStationId() != null) {
            return getStationId().hashCode();
        }
        return 0;
    }

    /**
     * @return the lastTime
     */
    public Date getLastTime() {
        return lastTime;
    }

    /**
     * @param lastTime the lastTime to set
     */
    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }
}
