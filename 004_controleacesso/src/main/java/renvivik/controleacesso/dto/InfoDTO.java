/*
 * Gathers host details for display. The operating system name and version and the Java version are
 * read once from JVM system properties when the object is built. A date string, an hour string and
 * a device list are filled in by callers through setters.
 */
package renvivik.controleacesso.dto;

import java.util.List;

public class InfoDTO {
    private String sysDate;
    private String sysHour;
    private String vmVersion;
    private String sysName;
    private String sysVersion;
    
    private List<DispositivoDTO> listDevice;
    
    /**
     * The three property values have no setters, so they keep what the building JVM reported;
     * sysDate, sysHour and listDevice stay null until set.
     */
    public InfoDTO() {
        sysName = System.getProperty("os.name");
        sysVersion = System.getProperty("os.version");
        vmVersion = System.getProperty("java.version");
    }
    
    public String getVmVersion() {
        return vmVersion;
    }

    public String getSysName() {
        return sysName;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public String getSysDate() {
        return sysDate;
    }

    public void setSysDate(String sysDate) {
        this.sysDate = sysDate;
    }

    public String getSysHour() {
        return sysHour;
    }

    public void setSysHour(String sysHour) {
        this.sysHour = sysHour;
    }
    
    public List<DispositivoDTO> getListDevice() {
        return listDevice;
    }
    
    public void setListDevice(List<DispositivoDTO> listDevice) {
        this.listDevice = listDevice;
    }
    
}
