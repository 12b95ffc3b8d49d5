/*
 * Value type pairing an event kind with a numeric payload, with one factory per kind; ContactID
 * puts the kind's ordinal and the payload into its message.
 */
package renvivik.controleacesso.monitoring;

public class MonitoringEvent {

    /**
     * Constant order is part of the message because ContactID sends the ordinal: ACESSO_NEGADO is
     * 0, PANICO 1, DISPOSITIVO_OFFLINE 2, and reordering changes these codes.
     */
    public static enum MonitoringEventType {

        ACESSO_NEGADO,
        PANICO,
        DISPOSITIVO_OFFLINE;
    }
    private MonitoringEventType event;
    private Long data;

    public MonitoringEventType getEvent() {
        return event;
    }

    public void setEvent(MonitoringEventType event) {
        this.event = event;
    }

    public Long getData() {
        // A missing payload reads as 0, which ContactID prints as 000.
        if (data == null) {
            return 0l;
        }
        return data;
    }

    public void setData(Long data) {
        this.data = data;
    }

    public MonitoringEvent(MonitoringEventType event, Long data) {
        this.event = event;
        this.data = data;
    }

    public static MonitoringEvent panico(Long data) {
        return new MonitoringEvent(MonitoringEventType.PANICO, data);
    }

    public static MonitoringEvent negado(Long data) {
        return new MonitoringEvent(MonitoringEventType.ACESSO_NEGADO, data);
    }

    public static MonitoringEvent dispositivoOffline(Long data) {
        return new MonitoringEvent(MonitoringEventType.DISPOSITIVO_OFFLINE, data);
    }
}
