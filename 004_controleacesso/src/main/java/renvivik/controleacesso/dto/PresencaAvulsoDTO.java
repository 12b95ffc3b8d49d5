/*
 * Turns presence records that have no registered Usuario into display rows with a code, vehicle
 * data and entry time. fromEstadoPresencaList picks which records qualify and passes each one to
 * the constructor. The constructor flattens the linked UsuarioAvulso, and its vehicle colour and
 * brand, into plain strings.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.EstadoPresenca;
import renvivik.controleacesso.model.UsuarioAvulso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PresencaAvulsoDTO {

    private Long id;
    private String codigo;
    private Long idAvulso;
    private String tipoVeiculo;
    private String prisma;
    private String placa;
    private String cor;
    private String marca;
    private Date horarioEntrada;

    public PresencaAvulsoDTO() {
    }

    /**
     * id and entry time are always copied; every other field stays null when the record has no
     * UsuarioAvulso.
     */
    public PresencaAvulsoDTO(EstadoPresenca presenca){
        this.id = presenca.getId();
        this.horarioEntrada = presenca.getHorarioEntrada();
        
        if(presenca.getUsuarioAvulso() != null){            
            UsuarioAvulso u = presenca.getUsuarioAvulso();
            this.codigo = u.getCodigo();
            this.idAvulso = u.getId();
            // The vehicle type is stored as text through String.valueOf, so the DTO carries a
            // string rather than the original type.
            this.tipoVeiculo = String.valueOf(u.getTipo());
            // Prisma and placa are uppercased only when present and non-empty, so "abc1d23"
            // becomes "ABC1D23", while null or "" pass through unchanged. toUpperCase uses the
            // default locale.
            if(u.getPrisma() != null && !u.getPrisma().isEmpty()){
                this.prisma = u.getPrisma().toUpperCase();
            }else{
                this.prisma = u.getPrisma();
            }
            
            if(u.getPlaca() != null && !u.getPlaca().isEmpty()){
                this.placa = u.getPlaca().toUpperCase();
            }else{
                this.placa = u.getPlaca();
            }
            
            // Colour and brand are optional; when either is absent, cor or marca stays null rather
            // than empty.
            if(u.getCorVeiculo() != null){
                cor = u.getCorVeiculo().getNome();
            }
            
            if(u.getMarcaVeiculo() != null){
                marca = u.getMarcaVeiculo().getNome();
            }            
        }
        
    }
    
    /**
     * Keeps, in input order, only records whose getUsuario() is null. For example, three records
     * where one has a Usuario yield two DTOs. A record with neither kind of user is still kept,
     * with only id and entry time set. The list must not be null.
     */
    public static List<PresencaAvulsoDTO> fromEstadoPresencaList(List<EstadoPresenca> presenca){
        List<PresencaAvulsoDTO> presencas = new ArrayList<PresencaAvulsoDTO>();
        for(EstadoPresenca ep : presenca){
            if(ep.getUsuario() == null){
                presencas.add(new PresencaAvulsoDTO(ep));
            }            
        }
        return presencas;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    
    public Long getIdAvulso() {
        return idAvulso;
    }

    public void setIdAvulso(Long idAvulso) {
        this.idAvulso = idAvulso;
    }

    public String getTipoVeiculo() {
        return tipoVeiculo;
    }

    public void setTipoVeiculo(String tipoVeiculo) {
        this.tipoVeiculo = tipoVeiculo;
    }

    public String getPrisma() {
        return prisma;
    }

    public void setPrisma(String prisma) {
        this.prisma = prisma;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }
    
    public Date getHorarioEntrada() {
        return horarioEntrada;
    }

    public void setHorarioEntrada(Date horarioEntrada) {
        this.horarioEntrada = horarioEntrada;
    }
}
