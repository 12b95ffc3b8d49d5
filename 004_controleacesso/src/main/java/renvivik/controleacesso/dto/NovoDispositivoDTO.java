/*
 * Holds the settings of a device being added or edited: up to four access points, each with a
 * name, type, door number and three flags, plus a password and direction support. It also carries
 * device details such as address, station id, model, mode, door count, software versions and a
 * last time stamp. It is a plain mutable bean with no declared constructor and no checks, so unset
 * ints are 0, booleans false and references null. Slots 1 to 4 are separate fields, not arrays, so
 * each slot has its own accessors.
 */
package renvivik.controleacesso.dto;

import java.util.Date;

public class NovoDispositivoDTO {
  /**
   * The device's own id, separate from the per-point ids below.
   */
  private int id;
  /**
   * Only points 1 and 2 carry an id; points 3 and 4 have names, types, ports and flags but no id
   * field.
   */
  private int idPonto1;
  private int idPonto2;
  private String nomePonto1;
  private String nomePonto2;
  private String nomePonto3;
  private String nomePonto4;
  private String senha;
  /**
   * Point types are raw ints with no range enforced here.
   */
  private int tipoPonto1;
  private int tipoPonto2;
  private int tipoPonto3;
  private int tipoPonto4;
  /**
   * Each point has three flags in the order vacancies change, presence change, active; the slot
   * number suffix ties them to the matching name, type and port.
   */
  private boolean alteraVagas1;
  private boolean alteraPresenca1;
  private boolean pontoAtivo1;
  private boolean alteraVagas2;
  private boolean alteraPresenca2;
  private boolean pontoAtivo2;
  private boolean alteraVagas3;
  private boolean alteraPresenca3;
  private boolean pontoAtivo3;
  private boolean alteraVagas4;
  private boolean alteraPresenca4;
  private boolean pontoAtivo4;
  private boolean suportaSentido;
  /**
   * Door numbers for points 1 to 4; nothing here checks them against doorCount.
   */
  private int porta1;
  private int porta2;
  private int porta3;
  private int porta4;
  
  /**
   * Held as a String, not a boolean, so its values are whatever text callers store.
   */
  private String configured;
  private int deviceMode;
  private Date lastTime;
  /**
   * Nothing in this class ties the length of this array to doorCount or to how many point slots
   * are filled.
   */
  private int[] doorDirections;
  private String address;
  private String stationId;
  private int deviceModel;
  private int doorCount;
  /**
   * Two separate version strings; neither is derived from the other here.
   */
  private String swVersionStr;
  private String swVersion;
  private String detectedModel;
  
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getNomePonto4() {
        return nomePonto4;
    }
    
    public void setNomePonto4(String nomePonto4) {
        this.nomePonto4 = nomePonto4;
    }
    
    public int getTipoPonto3() {
        return tipoPonto3;
    }
    
    public void setTipoPonto3(int tipoPonto3) {
        this.tipoPonto3 = tipoPonto3;
    }
    
    public int getTipoPonto4() {
        return tipoPonto4;
    }
    
    public void setTipoPonto4(int tipoPonto4) {
        this.tipoPonto4 = tipoPonto4;
    }
    
    /**
     * pontoAtivo1 to pontoAtivo4 each have both an is- and a get- accessor returning the same
     * field, so the two always agree; the get- forms sit further down.
     */
    public boolean isPontoAtivo1() {
        return pontoAtivo1;
    }
    
    public boolean isPontoAtivo2() {
        return pontoAtivo2;
    }
    
    public boolean isAlteraVagas3() {
        return alteraVagas3;
    }
    
    public void setAlteraVagas3(boolean alteraVagas3) {
        this.alteraVagas3 = alteraVagas3;
    }
    
    public boolean isAlteraPresenca3() {
        return alteraPresenca3;
    }
    
    public void setAlteraPresenca3(boolean alteraPresenca3) {
        this.alteraPresenca3 = alteraPresenca3;
    }
    
    public boolean isPontoAtivo3() {
        return pontoAtivo3;
    }
    
    public void setPontoAtivo3(boolean pontoAtivo3) {
        this.pontoAtivo3 = pontoAtivo3;
    }
    
    public boolean isAlteraVagas4() {
        return alteraVagas4;
    }
    
    public void setAlteraVagas4(boolean alteraVagas4) {
        this.alteraVagas4 = alteraVagas4;
    }
    
    public boolean isAlteraPresenca4() {
        return alteraPresenca4;
    }
    
    public void setAlteraPresenca4(boolean alteraPresenca4) {
        this.alteraPresenca4 = alteraPresenca4;
    }
    
    public boolean isPontoAtivo4() {
        return pontoAtivo4;
    }
    
    public void setPontoAtivo4(boolean pontoAtivo4) {
        this.pontoAtivo4 = pontoAtivo4;
    }
    
    /**
     * Paired with getSuportaSentido, which reads the same field.
     */
    public boolean isSuportaSentido() {
        return suportaSentido;
    }
    
    public int getPorta3() {
        return porta3;
    }
    
    public void setPorta3(int porta3) {
        this.porta3 = porta3;
    }
    
    public int getPorta4() {
        return porta4;
    }
    
    public void setPorta4(int porta4) {
        this.porta4 = porta4;
    }
    
    public String getNomePonto3() {
        return nomePonto3;
    }
    
    public void setNomePonto3(String nomePonto3) {
        this.nomePonto3 = nomePonto3;
    }
    
    public int getIdPonto1() {
        return idPonto1;
    }
    
    public void setIdPonto1(int idPonto1) {
        this.idPonto1 = idPonto1;
    }
    
    public int getIdPonto2() {
        return idPonto2;
    }
    
    public void setIdPonto2(int idPonto2) {
        this.idPonto2 = idPonto2;
    }
    
    public void setPorta2(int porta2) {
        this.porta2 = porta2;
    }
    
    public int getPorta2() {
        return porta2;
    }
    
    public void setPorta1(int porta1) {
        this.porta1 = porta1;
    }
    
    public int getPorta1() {
        return porta1;
    }
    
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public String getConfigured() {
        return configured;
    }
    
    public void setConfigured(String configured) {
        this.configured = configured;
    }
    
    public String getDetectedModel() {
        return detectedModel;
    }
    
    public void setDetectedModel(String detectedModel) {
        this.detectedModel = detectedModel;
    }
    
    public int getDeviceMode() {
        return deviceMode;
    }
    
    /**
     * deviceMode and deviceModel are distinct ints whose names differ by one letter; setting one
     * never touches the other.
     */
    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }
    
    public int getDeviceModel() {
        return deviceModel;
    }
    
    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }
    
    public int getDoorCount() {
        return doorCount;
    }
    
    public void setDoorCount(int doorCount) {
        this.doorCount = doorCount;
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public int[] getDoorDirections() {
        return doorDirections;
    }
    
    /**
     * Keeps the caller's array reference without copying; later changes to that array change this
     * object too.
     */
    public void setDoorDirections(int[] doorDirections) {
        this.doorDirections = doorDirections;
    }
    
    public Date getLastTime() {
        return lastTime;
    }
    
    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }
    
    public String getStationId() {
        return stationId;
    }
    
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
    
    public String getSwVersion() {
        return swVersion;
    }
    
    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }
    
    public String getSwVersionStr() {
        return swVersionStr;
    }
    
    public void setSwVersionStr(String swVersionStr) {
        this.swVersionStr = swVersionStr;
    }
    
    /**
     * Reads the same field as isPontoAtivo1; either name works for reading.
     */
    public boolean getPontoAtivo1() {
        return pontoAtivo1;
    }
    
    public void setPontoAtivo1(boolean pontoAtivo1) {
        this.pontoAtivo1 = pontoAtivo1;
    }

    /**
     * Read the same fields as isPontoAtivo2 to isPontoAtivo4; the slot 2 setter follows these
     * getters.
     */
    public boolean getPontoAtivo2() {
        return pontoAtivo2;
    }

    public boolean getPontoAtivo3() {
        return pontoAtivo3;
    }

    public boolean getPontoAtivo4() {
        return pontoAtivo4;
    }
    
    public void setPontoAtivo2(boolean pontoAtivo2) {
        this.pontoAtivo2 = pontoAtivo2;
    }
    
    public boolean isAlteraVagas1() {
        return alteraVagas1;
    }

    public void setAlteraVagas1(boolean alteraVagas1) {
        this.alteraVagas1 = alteraVagas1;
    }

    public boolean isAlteraPresenca1() {
        return alteraPresenca1;
    }

    public void setAlteraPresenca1(boolean alteraPresenca1) {
        this.alteraPresenca1 = alteraPresenca1;
    }

    public boolean isAlteraVagas2() {
        return alteraVagas2;
    }

    public void setAlteraVagas2(boolean alteraVagas2) {
        this.alteraVagas2 = alteraVagas2;
    }

    public boolean isAlteraPresenca2() {
        return alteraPresenca2;
    }

    public void setAlteraPresenca2(boolean alteraPresenca2) {
        this.alteraPresenca2 = alteraPresenca2;
    }

    public String getNomePonto1() {
        return nomePonto1;
    }

    public void setNomePonto1(String nomePonto1) {
        this.nomePonto1 = nomePonto1;
    }

    public String getNomePonto2() {
        return nomePonto2;
    }

    public void setNomePonto2(String nomePonto2) {
        this.nomePonto2 = nomePonto2;
    }

    /**
     * The password is held as a plain String and returned as stored.
     */
    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public int getTipoPonto1() {
        return tipoPonto1;
    }

    public void setTipoPonto1(int tipoPonto1) {
        this.tipoPonto1 = tipoPonto1;
    }

    public int getTipoPonto2() {
        return tipoPonto2;
    }

    public void setTipoPonto2(int tipoPonto2) {
        this.tipoPonto2 = tipoPonto2;
    }

    /**
     * Second reader of suportaSentido, alongside isSuportaSentido.
     */
    public boolean getSuportaSentido() {
        return suportaSentido;
    }

    public void setSuportaSentido(boolean suportaSentido) {
        this.suportaSentido = suportaSentido;
    }
}
