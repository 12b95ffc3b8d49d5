/*
 * Models a controller device and the access points it owns, persisted in dispositivos with
 * deletion handled through ModelNaoDeletavel. The integer constants are the values stored in
 * modelo, and the static helpers compare against those values to decide which features a device
 * supports. Identity rests on the idestacao string, and marking the device deleted pushes the same
 * flag onto every point in pontos.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;

import java.util.HashSet;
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
import javax.validation.constraints.Size;

@Entity
@Table(name = "dispositivos")
@SequenceGenerator(name = "seq_dispositivos", sequenceName = "dispositivos_id_seq", allocationSize = 1)
@Cacheable(false)
public class Dispositivo extends ModelNaoDeletavel {
	
	/**
	 * Values held in modelo; the helpers below compare against these, so renumbering one changes
	 * which stored devices match.
	 */
	public static final int DEVICE_WIEGAND_READER = 1;
	public static final int DEVICE_CATRACA = 2;
	public static final int DEVICE_FINGERPRINT = 3;
	public static final int DEVICE_CATRACA_BIOMETRIA = 4;
        public static final int DEVICE_CONTROLADORA_BIOMETRIA = 5;
	public static final int DEVICE_PARKING = 6;
	public static final int DEVICE_CASHIER_PARKING = 7;
	public static final int DEVICE_IPWIDE4P = 8;
	public static final int DEVICE_PARKING_ASSISTED = 9;
	public static final int RESERVED = 10;
	public static final int DEVICE_TOTEM_CONDOMINIO = 11;
	public static final int DEVICE_PARKING_ONE = 12;
        public static final int RESERVED_TWO = 13;
	public static final int DEVICE_IPWIDE_FLEX = 14;
	
	public static final int OFFLINE = 0;
	public static final int ONLINE = 1;
	
	public static final String[] MODELOS = new String[] { "Controladora IPWIDE",
                                                              "Controladora IPWIDE 2 Portas", 
                                                              "Catraca",
                                                              "Controladora Bio S.A. 1 Porta",
                                                              "Catraca Biométrica",
																"Controladora IPWIDE BIO 2 Portas",
                                                                "Controladora de Estacionamento",
                                                                "Caixa de Estacionamento",
                                                                "Controladora IPWIDE 4 Portas",
                                                                "Controladora de Estacionamento Assistido",
                                                                "Reservado",
                                                                "Totem Condomínio",
                                                                "Controladora de Estacionamento One", 
                                                                "Reservado",
		"Controladora IPWIDE Flex" };

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_dispositivos")
	private Long id;

	@Size(max = 255)
	private String idestacao;
	
	@Size(max = 255)
	private String endereco;
	
	@Size(max = 255)
	private String senha;
	
	private Integer modelo;
	private Integer modo;
	private Boolean biometria;
	
	/**
	 * Defaults apply only to instances built with new; a row loaded with a null column keeps null,
	 * which the is-getters below read as true.
	 */
	private Boolean ativo = true;
	
	private Boolean sincronizar = false;
	
	/**
	 * The foreign key id_dispositivo lives in the point table; with orphanRemoval, dropping a
	 * point from this set deletes its row on flush, and every point is loaded together with the
	 * device.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch=FetchType.EAGER, orphanRemoval = true)
	@JoinColumn(name="id_dispositivo", referencedColumnName="id")
	@org.hibernate.annotations.Cache(usage = org.hibernate.annotations.CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
	private Set<PontoAcesso> pontos = new HashSet<PontoAcesso>();
	
	public Set<PontoAcesso> getPontos() {
		return pontos;
	}

	public void setPontos(Set<PontoAcesso> pontos) {
		this.pontos = pontos;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getIdestacao() {
		return idestacao;
	}

	public void setIdestacao(String idestacao) {
		this.idestacao = idestacao;
	}
	
	@Override
	public String toString() {
		return this.idestacao;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}


	public Integer getModelo() {
		return modelo;
	}

	public void setModelo(Integer modelo) {
		this.modelo = modelo;
	}

	public Integer getModo() {
		return modo;
	}

	public void setModo(Integer modo) {
		this.modo = modo;
	}

	public Boolean getBiometria() {
		return biometria;
	}

	public void setBiometria(Boolean biometria) {
		this.biometria = biometria;
	}
	
	/**
	 * A null flag counts as active.
	 */
	public Boolean isAtivo() {
		return (this.ativo == null) ? true : this.ativo;
	}
	
	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
	
	@Override
	public boolean equals(Object aThat) {
		if (!(aThat instanceof Dispositivo))
			return false;
		// Two devices match when they are the same object or share a non-null idestacao, so a
		// device without idestacao is equal only to itself.
		if (this == aThat || (this.idestacao != null && this.idestacao.equals(((Dispositivo) aThat).idestacao)))
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same idestacao that equals compares, keeping devices consistent as members of
		// hash-based sets.
		if (this.idestacao != null) {
			return this.idestacao.hashCode();
		}
		return super.hashCode();
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Returns true for a null flag even though new instances start at false, so only a null loaded
	 * from the database reads as true.
	 */
	public Boolean isSincronizar() {
		return (this.sincronizar == null) ? true : this.sincronizar;
	}

	public void setSincronizar(Boolean sincronizar) {
		this.sincronizar = sincronizar;
	}
	
	/**
	 * Also applies the same deleted flag to every owned point.
	 */
	@Override
	public void setDeletado(boolean del) {
		super.setDeletado(del);
		
		// Iterates pontos directly, so the set must not be null here.
		for(PontoAcesso ponto : pontos) {
			ponto.setDeletado(del);
		}
	}
	
	/**
	 * Unboxes modelo for each comparison, so a device with a null modelo throws
	 * NullPointerException; true only for models 3, 4 and 5.
	 */
	public static boolean suportaFingerprint(Dispositivo d) {
            return d.getModelo() == Dispositivo.DEVICE_FINGERPRINT ||
                   d.getModelo() == Dispositivo.DEVICE_CATRACA_BIOMETRIA ||
                   d.getModelo() == Dispositivo.DEVICE_CONTROLADORA_BIOMETRIA;
        }
	
	/**
	 * True only for point number 0 on a turnstile model: numeroPonto 0 with modelo 4 gives true,
	 * numeroPonto 1 with modelo 2 gives false. A nonzero numeroPonto returns before modelo is
	 * read, but with 0 a null modelo throws on unboxing.
	 */
	public static boolean suportaSentido (int numeroPonto, Dispositivo d) {
		return ((numeroPonto == 0) && ((d.getModelo() == Dispositivo.DEVICE_CATRACA) || (d.getModelo() == Dispositivo.DEVICE_CATRACA_BIOMETRIA)));
	}
	
	/**
	 * Counts points whose isAtivo is true; an empty set gives 0, and three points with two active
	 * give 2.
	 */
	public static int quantidadePontosAtivos(Dispositivo d) {
		int pontosAtivos = 0;
		
		for (PontoAcesso pontoConectado : d.getPontos()) {
			if (pontoConectado.isAtivo()) {
				pontosAtivos++;
			}
		}
		
		return pontosAtivos;
	}
	
	/**
	 * True only for models 2 and 4, the same pair suportaSentido checks; modelo must not be null.
	 */
	public static boolean suportaContador(Dispositivo d) {
		return d.getModelo() == Dispositivo.DEVICE_CATRACA || d.getModelo() == Dispositivo.DEVICE_CATRACA_BIOMETRIA;
	}

}
