/*
 * Converts AntipassbackStatus entities into read-only views. Each view carries the id, the linked
 * rule's name, and an estado mapped from the stored integer code, along with that estado's display
 * text. fromList maps a whole list, and the nested enum owns both the code mapping and the
 * descriptions.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.AntipassbackStatus;

import java.util.ArrayList;
import java.util.List;

public class AntipassbackStatusDTO {
    private Long id;
    private String nomeRegra;

    public enum EstadoAntipassbackStatus {
        FORA("Fora da regra"), DENTRO("Dentro da regra"), INDEFINIDO("Indefinido");
        
        private String descricao;
        
        EstadoAntipassbackStatus(String descricao) {
            this.descricao = descricao;
        }
        
        /**
         * Only 0 and 1 have meanings here. Any other code, such as 2 or -1, falls to INDEFINIDO
         * instead of failing, so a new code shows as undefined until it is added to this switch.
         */
        public static EstadoAntipassbackStatus fromInt(Integer status) {
            switch (status) {
            case 0:
                return FORA;
            case 1:
                return DENTRO;
            default:
                return INDEFINIDO;
            }
        }
        
        public String getDescricao() {
            return descricao;
        }
    };

    private EstadoAntipassbackStatus estado;

    /**
     * Requires a status whose getAntipassback() is set, because the rule name is read from it.
     */
    public AntipassbackStatusDTO(AntipassbackStatus status) {
        this.id = status.getId();
        this.nomeRegra = status.getAntipassback().getNome();
        this.estado = EstadoAntipassbackStatus.fromInt(status.getStatus());
    }

    public Long getId() {
        return id;
    }

    public String getNomeRegra() {
        return nomeRegra;
    }

    public EstadoAntipassbackStatus getEstado() {
        return estado;
    }
    
    public String getDescricaoEstado() {
        return this.estado.descricao;
    }
    
    public static List<AntipassbackStatusDTO> fromList(List<AntipassbackStatus> aps) {
        List<AntipassbackStatusDTO> dtos = new ArrayList<AntipassbackStatusDTO>();
        for (AntipassbackStatus a : aps) {
            dtos.add(new AntipassbackStatusDTO(a));
        }
        return dtos;
    }
}
