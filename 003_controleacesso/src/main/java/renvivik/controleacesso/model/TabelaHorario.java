/*
 * Holds a named time table, a set of ItemTabelaHorario periods with a tolerance in minutes, and
 * answers whether a moment falls inside it. estaDentro walks the periods. On a holiday only
 * periods flagged for holidays apply; on other days the weekday must be set in a period's bitmask.
 * Then the time of day is checked against the period, widened by the tolerance at both ends. The
 * periods are saved, deleted and cached with the table, and validation requires a name and at
 * least one period. criarTabelaEspecialTempoTodo builds an unsaved table that admits every moment.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "tabelas_horarios")
@SequenceGenerator(name = "seq_tabelas_horarios", sequenceName = "tabelas_horarios_id_seq"
        , allocationSize = 1)
@Auditavel
@Cacheable(true)
public class TabelaHorario extends ModelNaoDeletavel {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tabelas_horarios")
    private Long id;
    @NotNull(message = "\u00c9 necess\u00e1rio preencher o campo nome")
    @Size(max = 255)
    private String nome;
    private Integer tolerancia;
    /**
     * The foreign key id_tabela_horario sits in the items' table but is set through this
     * collection, so an item is linked to a table by adding it here.
     */
    @NotNull
    @Valid
    @Size(min = 1, message = "\u00c9 necess\u00e1rio adicionar pelo menos um hor\u00e1rio \u00e0 tabela")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_tabela_horario")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private Set<ItemTabelaHorario> horarios = new HashSet<ItemTabelaHorario>();

    public TabelaHorario() {
        // Each period is widened by this many minutes at both ends in verificaIntervaloHorarios.
        tolerancia = 5; //em minutos
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return nome;
    }

    public Integer getTolerancia() {
        return tolerancia;
    }

    public void setTolerancia(Integer tolerancia) {
        this.tolerancia = tolerancia;
    }

    public Set<ItemTabelaHorario> getHorarios() {
        if (horarios == null) {
            horarios = new HashSet<ItemTabelaHorario>();
        }
        return horarios;
    }

    /**
     * Keeps the caller's set itself, so later changes to that set show up in this table.
     */
    public void setHorarios(Set<ItemTabelaHorario> horario) {
        this.horarios = horario;
    }

    public void adicionaItem(ItemTabelaHorario item) {
        getHorarios().add(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // True for the same instance or for the same non-null id, so two distinct unsaved tables
        // are never equal.
        if (getId() != null && o != null && o instanceof TabelaHorario && getId().equals(((TabelaHorario) o).getId())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // 3*97 = 291 plus the id's hash, so id 4 hashes to 295 and an unsaved table to 291.
        int hash = 3;
        hash = 97 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }

    /**
     * Verifica se uma determinada data/hora esta dentro da tabela de horario.
     *
     * @param dataHora data a ser verificada
     * @param feriados é uma lista de feriados, pode ser null.
     *
     * @return true se a data/hora está dentro de algum horário da tabela.
     */
    public boolean estaDentro(Date dataHora, List<Feriado> feriados) {

        // The first matching period returns true at once. An empty set of periods returns false.
        boolean ok = false;
        for (ItemTabelaHorario ith : getHorarios()) {
            ok = false;
            boolean ehFeriado = false;
            // A null list skips the holiday check, so every day is judged by its weekday.
            if (feriados != null) {
                ehFeriado = ehFeriado(dataHora, feriados);
            }
            if (ehFeriado) {
                // On a holiday the weekday bits are ignored: only a period whose feriado is TRUE
                // can match, and a null flag counts as false.
                if (Boolean.TRUE.equals(ith.getFeriado())) {
                    ok = true;
                }
            } else {
                // getDay gives 0 for Sunday up to 6 for Saturday, and bit dia of the mask selects
                // that day. For example, Wednesday is 3, so 1<<3 = 8, and a mask of 62 (bits 1 to
                // 5) gives 8 & 62 = 8 > 0, a match.
                int dia = dataHora.getDay();
                if ((1 << dia // 2^dia
                        & ith.getDiasdasemana()) > 0) {
                    //pode conter mais de um bit ativo
                    ok = true;
                }
            }
            if (ok) {//se o dia da semana é batido, verifica o horário dentro da tabela
                if (verificaIntervaloHorarios(ith.getEntrada(), ith.getSaida(), tolerancia, dataHora)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on day of month, month and year in the default time zone. The time of day is
     * ignored, so any moment on a holiday date counts.
     */
    private boolean ehFeriado(Date data, List<Feriado> feriados) {
        //noinspection deprecation
        for (Feriado f : feriados) {
            //noinspection deprecation
            if ((data.getDate() == f.getDataFeriado().getDate())
                    && (data.getMonth() == f.getDataFeriado().getMonth())
                    && (data.getYear() == f.getDataFeriado().getYear())) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three calendars take their date fields from d, so only the time of day is compared.
     * entrada and saida contribute just hours and minutes, and the exit uses second 59 so its
     * whole last minute counts. With entrada 08:00, saida 17:00 and tolerance 5, the window runs
     * from 07:55:00 to 17:05:59, so 17:05:30 passes and 07:54:59 fails.
     */
    private boolean verificaIntervaloHorarios(Date entrada, Date saida,
            int tolerancia, Date d) {
        //noinspection deprecation
        Calendar cal_entrada = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(),
               //noinspection deprecation
                entrada.getHours(), entrada.getMinutes(), 00);
        //noinspection deprecation
        Calendar cal_saida = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), 
                //noinspection deprecation
                saida.getHours(), saida.getMinutes(), 59);
        //noinspection deprecation
        Calendar cal_date = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(),
                //noinspection deprecation
                d.getHours(), d.getMinutes(), d.getSeconds());
        // Subtracting can roll the start into the previous day (00:02 minus 5 is 23:57 the day
        // before), which still lies earlier, so the window stays valid. A period whose exit is
        // earlier than its entry gives an empty window and never matches.
        cal_entrada.add(Calendar.MINUTE, -tolerancia);
        cal_saida.add(Calendar.MINUTE, +tolerancia);
        if ((cal_date.getTimeInMillis() >= cal_entrada.getTimeInMillis())
                && (cal_date.getTimeInMillis() <= cal_saida.getTimeInMillis())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Covers the whole day on every weekday and on holidays: 00:00 to 23:59:59, widened by a
     * tolerance of 10 minutes. The dates and seconds held by start and end make no difference,
     * since only their hours and minutes are read.
     */
    public static TabelaHorario criarTabelaEspecialTempoTodo() {
        TabelaHorario t = new TabelaHorario();
        t.setNome("O Tempo Todo");
        t.setTolerancia(10);
        Set<ItemTabelaHorario> sit = new HashSet<ItemTabelaHorario>();

        //Acesso o tempo todo
        ItemTabelaHorario it = new ItemTabelaHorario();
        Date start = new Date();
        start.setHours(0);
        start.setMinutes(0);
        Date end = new Date();
        end.setHours(23);
        end.setMinutes(59);

        it.setDom(true);
        it.setSeg(true);
        it.setTer(true);
        it.setQua(true);
        it.setQui(true);
        it.setSex(true);
        it.setSab(true);
        it.setFeriado(true);

        it.setEntrada(start);
        it.setSaida(end);
        sit.add(it);
        // Replaces the set instead of calling adicionaItem. Nothing is saved here.
        t.setHorarios(sit);
        return t;
    }
}
