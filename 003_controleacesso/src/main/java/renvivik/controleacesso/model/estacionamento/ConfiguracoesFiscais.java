/*
 * Holds a parking lot's fiscal settings as one persisted row: tax rates, company and city
 * identification, four tax classifications chosen from nested enums, and flags saying which
 * customer fields must be filled for PF and PJ. The constructor fills the classifications and
 * every rate with defaults. The getters for rates and Boolean flags turn a null into zero or false
 * and write that value back into the field, so later reads see the same object. The version number
 * comes from a static field through a transient getter and is not stored in the table.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.annotations.Auditavel;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Classe para a entidade que possui as configurações fiscais do estacionamento
 */
@Entity
@Table(name = "estacionamento_configuracoes_fiscais")
@Auditavel
public class ConfiguracoesFiscais {

  /**
   * Static and not final, so it is shared by every instance and is not mapped as a column;
   * getVersao returns it, currently 2.
   */
  private static int VERSAO = 2;

  /**
   * Each constant carries an int code reachable through getValor. The entity field uses
   * EnumType.STRING, so the table stores the constant's name, not this code. Renaming a constant
   * breaks rows that hold the old name, while changing a code does not touch stored data.
   */
  public enum TipoTributacao {
    ISENTA(1),
    IMUNE(2),
    NAO_INCIDENCIA_MUNICIPIO(3),
    NAO_TRIBUTAVEL(4),
    RETIDA(5),
    TRIBUTAVEL_DENTRO_MUNICIPIO(6),
    TRIBUTAVEL_FORA_MUNICIPIO(7);

    private int valor;

    TipoTributacao(int valor) {
      this.valor = valor;
    }

    public int getValor() {
      return valor;
    }
  }

  /**
   * Codes run 1 to 5 and are only returned by getValor. Persistence goes by constant name, as for
   * the other enums here.
   */
  public enum NaturezaTributacao {
    SIMPLES_NACIONAL(1),
    FIXO(2),
    DEPOSITO_JUIZO(3),
    EXIGIBILIDADE_SUSPENSA_DECISAO_JUDICIAL(4),
    EXIGIBILIDADE_SUSPENSA_PROCEDIMENTO_ADMINISTRATIVO(5);

    private int valor;

    NaturezaTributacao(int valor) {
      this.valor = valor;
    }

    public int getValor() {
      return valor;
    }
  }

  /**
   * NENHUM has code 0, unlike the other enums, whose codes start at 1. The constructor picks
   * NENHUM as the default regime.
   */
  public enum RegimeEspecialTributacao {
    NENHUM(0),
    MICROEMPRESA_MUNICIPAL(1),
    ESTIMATIVA(2),
    SOCIEDADE_PROFISSIONAIS(3),
    COOPERATIVA(4),
    MEI(5),
    ME_EPP(6),
    LUCRO_REAL(7),
    LUCRO_PRESUMIDO(8);

    private int valor;

    RegimeEspecialTributacao(int valor) {
      this.valor = valor;
    }

    public int getValor() {
      return valor;
    }
  }

  /**
   * Seven situations with codes 1 to 7. EXIGIVEL is the field's initial value.
   */
  public enum ExigibilidadeISS {
    EXIGIVEL(1),
    NAO_INCIDENCIA(2),
    ISENCAO(3),
    EXPORTACAO(4),
    IMUNIDADE(5),
    EXIGIBILIDADE_SUSPENSA_DECISAO_JUDICIAL(6),
    EXIGIBILIDADE_SUSPENSA_PROCEDIMENTO_ADMINISTRATIVO(7);

    private int valor;

    ExigibilidadeISS(int valor) {
      this.valor = valor;
    }

    public int getValor() {
      return valor;
    }
  }

  @Id
  private Long id;
  /**
   * The constructor starts each rate at BigDecimal.ZERO. A null can still get in through a setter
   * or from a NULL column on load; the getter then swaps it for zero.
   */
  private BigDecimal aliquotaIss;
  private BigDecimal aliquotaCofins;
  private BigDecimal aliquotaPis;
  private BigDecimal aliquotaIr;
  private BigDecimal aliquotaCsll;
  private BigDecimal aliquotaInss;
  private String CNPJ;
  private String inscricaoMunicipal;
  private String razaoSocial;
  private String nomeFantasia;
  private String cidade;
  private Long codigoCidade;
  /**
   * No default is set here; isOptanteSimples reports false and stores false while the field is
   * null.
   */
  private Boolean optanteSimples;
  private String descricaoServico;
  /**
   * Stored as the constant name. The getter has no null fallback, so a null set or loaded here is
   * returned as null.
   */
  @Enumerated(javax.persistence.EnumType.STRING)
  private TipoTributacao tipoTributacao;
  @Enumerated(javax.persistence.EnumType.STRING)
  private NaturezaTributacao naturezaTributacao;
  @Enumerated(javax.persistence.EnumType.STRING)
  private RegimeEspecialTributacao regimeEspecialTributacao;
  private String codigoLC116;
  private Integer CNAE;
  @Enumerated(javax.persistence.EnumType.STRING)
  private ExigibilidadeISS exigibilidadeISS = ExigibilidadeISS.EXIGIVEL;
  private Boolean incentivadorCultural;
  private Integer numeroIncentivoFiscal;
  private String codigoTributacaoMunicipio;

  /**
   * These nine flags stay null until set. Each getter turns null into false and stores it, so a
   * flag never set reads as not required.
   */
  private Boolean exigeNomePF;
  private Boolean exigeRazaoSocialPF;
  private Boolean exigeEmailPF;
  private Boolean exigeTelefonePF;
  private Boolean exigeEnderecoCompletoPF;

  private Boolean exigeRazaoSocialPJ;
  private Boolean exigeEmailPJ;
  private Boolean exigeTelefonePJ;
  private Boolean exigeEnderecoCompletoPJ;


  /**
   * Construtor padrão
   */
  public ConfiguracoesFiscais() {
    // Defaults for a new configuration: SIMPLES_NACIONAL, no special regime, and taxable inside
    // the municipality. A row loaded from the table replaces them with the stored values.
    this.naturezaTributacao = NaturezaTributacao.SIMPLES_NACIONAL;
    this.regimeEspecialTributacao = RegimeEspecialTributacao.NENHUM;
    this.tipoTributacao = TipoTributacao.TRIBUTAVEL_DENTRO_MUNICIPIO;
    // All six rates start at zero, so arithmetic on a fresh instance does not meet a null
    // BigDecimal.
    aliquotaIss = BigDecimal.ZERO;
    aliquotaCofins = BigDecimal.ZERO;
    aliquotaPis = BigDecimal.ZERO;
    aliquotaIr = BigDecimal.ZERO;
    aliquotaCsll = BigDecimal.ZERO;
    aliquotaInss = BigDecimal.ZERO;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public BigDecimal getAliquotaIss() {
    // Writes zero into the field instead of only returning it. After one read the field holds
    // ZERO, and on a managed instance that changed state is what a later flush sees.
    if (aliquotaIss == null) {
      aliquotaIss = BigDecimal.ZERO;
    }
    return aliquotaIss;
  }

  public void setAliquotaIss(BigDecimal aliquotaIss) {
    this.aliquotaIss = aliquotaIss;
  }

  public BigDecimal getAliquotaCofins() {
    if (aliquotaCofins == null) {
      aliquotaCofins = BigDecimal.ZERO;
    }
    return aliquotaCofins;
  }

  public void setAliquotaCofins(BigDecimal aliquotaCofins) {
    this.aliquotaCofins = aliquotaCofins;
  }

  public BigDecimal getAliquotaPis() {
    if (aliquotaPis == null) {
      aliquotaPis = BigDecimal.ZERO;
    }
    return aliquotaPis;
  }

  public void setAliquotaPis(BigDecimal aliquotaPis) {
    this.aliquotaPis = aliquotaPis;
  }

  public String getCNPJ() {
    return CNPJ;
  }

  public void setCNPJ(String CNPJ) {
    this.CNPJ = CNPJ;
  }

  public String getInscricaoMunicipal() {
    return inscricaoMunicipal;
  }

  public void setInscricaoMunicipal(String inscricaoMunicipal) {
    this.inscricaoMunicipal = inscricaoMunicipal;
  }

  public String getRazaoSocial() {
    return razaoSocial;
  }

  public void setRazaoSocial(String razaoSocial) {
    this.razaoSocial = razaoSocial;
  }

  public String getNomeFantasia() {
    return nomeFantasia;
  }

  public void setNomeFantasia(String nomeFantasia) {
    this.nomeFantasia = nomeFantasia;
  }

  public String getCidade() {
    return cidade;
  }

  public void setCidade(String cidade) {
    this.cidade = cidade;
  }

  /**
   * Returns a boxed Boolean. Null becomes false and is stored, so the result is never null.
   */
  public Boolean isOptanteSimples() {
    if (optanteSimples == null) {
      optanteSimples = false;
    }
    return optanteSimples;
  }

  public void setOptanteSimples(Boolean optanteSimples) {
    this.optanteSimples = optanteSimples;
  }

  public String getDescricaoServico() {
    return descricaoServico;
  }

  public void setDescricaoServico(String descricaoServico) {
    this.descricaoServico = descricaoServico;
  }

  /**
   * Unlike the rates, no null check is made; the value is returned as is.
   */
  public TipoTributacao getTipoTributacao() {
    return tipoTributacao;
  }

  public void setTipoTributacao(TipoTributacao tipoTributacao) {
    this.tipoTributacao = tipoTributacao;
  }

  public NaturezaTributacao getNaturezaTributacao() {
    return naturezaTributacao;
  }

  public void setNaturezaTributacao(NaturezaTributacao naturezaTributacao) {
    this.naturezaTributacao = naturezaTributacao;
  }

  public RegimeEspecialTributacao getRegimeEspecialTributacao() {
    return regimeEspecialTributacao;
  }

  public void setRegimeEspecialTributacao(RegimeEspecialTributacao regimeEspecialTributacao) {
    this.regimeEspecialTributacao = regimeEspecialTributacao;
  }

  public String getCodigoLC116() {
    return codigoLC116;
  }

  public void setCodigoLC116(String codigoLC116) {
    this.codigoLC116 = codigoLC116;
  }

  public Integer getCNAE() {
    return CNAE;
  }

  public void setCNAE(Integer CNAE) {
    this.CNAE = CNAE;
  }

  /**
   * Returns the field unchanged, so the EXIGIVEL default only holds until a setter or a load
   * overwrites it.
   */
  public ExigibilidadeISS getExigibilidadeISS() {
    return exigibilidadeISS;
  }

  public void setExigibilidadeISS(ExigibilidadeISS exigibilidadeISS) {
    this.exigibilidadeISS = exigibilidadeISS;
  }

  public Boolean isIncentivadorCultural() {
    if (incentivadorCultural == null) {
      incentivadorCultural = false;
    }
    return incentivadorCultural;
  }

  public void setIncentivadorCultural(Boolean incentivadorCultural) {
    this.incentivadorCultural = incentivadorCultural;
  }

  public Integer getNumeroIncentivoFiscal() {
    return numeroIncentivoFiscal;
  }

  public void setNumeroIncentivoFiscal(Integer numeroIncentivoFiscal) {
    this.numeroIncentivoFiscal = numeroIncentivoFiscal;
  }

  public BigDecimal getAliquotaIr() {
    if (aliquotaIr == null) {
      aliquotaIr = BigDecimal.ZERO;
    }
    return aliquotaIr;
  }

  public void setAliquotaIr(BigDecimal aliquotaIr) {
    this.aliquotaIr = aliquotaIr;
  }

  public BigDecimal getAliquotaCsll() {
    if (aliquotaCsll == null) {
      aliquotaCsll = BigDecimal.ZERO;
    }
    return aliquotaCsll;
  }

  public void setAliquotaCsll(BigDecimal aliquotaCsll) {
    this.aliquotaCsll = aliquotaCsll;
  }

  public BigDecimal getAliquotaInss() {
    if (aliquotaInss == null) {
      aliquotaInss = BigDecimal.ZERO;
    }
    return aliquotaInss;
  }

  public void setAliquotaInss(BigDecimal aliquotaInss) {
    this.aliquotaInss = aliquotaInss;
  }

  public String getCodigoTributacaoMunicipio() {
    return codigoTributacaoMunicipio;
  }

  public void setCodigoTributacaoMunicipio(String codigoTributacaoMunicipio) {
    this.codigoTributacaoMunicipio = codigoTributacaoMunicipio;
  }

  public Long getCodigoCidade() {
    return codigoCidade;
  }

  public void setCodigoCidade(Long codigoCidade) {
    this.codigoCidade = codigoCidade;
  }

  /**
   * Same pattern as the other flags: null is replaced by false in the field, then returned.
   */
  public Boolean getExigeNomePF() {
    if (exigeNomePF == null) {
      this.exigeNomePF = false;
    }
    return exigeNomePF;
  }

  public void setExigeNomePF(Boolean exigeNomePF) {
    this.exigeNomePF = exigeNomePF;
  }

  public Boolean getExigeRazaoSocialPF() {
    if (exigeRazaoSocialPF == null) {
      this.exigeRazaoSocialPF = false;
    }
    return exigeRazaoSocialPF;
  }

  public void setExigeRazaoSocialPF(Boolean exigeRazaoSocialPF) {
    this.exigeRazaoSocialPF = exigeRazaoSocialPF;
  }

  public Boolean getExigeEmailPF() {
    if (exigeEmailPF == null) {
      this.exigeEmailPF = false;
    }
    return exigeEmailPF;
  }

  public void setExigeEmailPF(Boolean exigeEmailPF) {
    this.exigeEmailPF = exigeEmailPF;
  }

  public Boolean getExigeTelefonePF() {
    if (exigeTelefonePF == null) {
      this.exigeTelefonePF = false;
    }
    return exigeTelefonePF;
  }

  public void setExigeTelefonePF(Boolean exigeTelefonePF) {
    this.exigeTelefonePF = exigeTelefonePF;
  }

  public Boolean getExigeEnderecoCompletoPF() {
    if (exigeEnderecoCompletoPF == null) {
      this.exigeEnderecoCompletoPF = false;
    }
    return exigeEnderecoCompletoPF;
  }

  public void setExigeEnderecoCompletoPF(Boolean exigeEnderecoCompletoPF) {
    this.exigeEnderecoCompletoPF = exigeEnderecoCompletoPF;
  }

  /**
   * PJ has four flags and PF has five; there is no name requirement flag for PJ.
   */
  public Boolean getExigeRazaoSocialPJ() {
    if (exigeRazaoSocialPJ == null) {
      this.exigeRazaoSocialPJ = false;
    }
    return exigeRazaoSocialPJ;
  }

  public void setExigeRazaoSocialPJ(Boolean exigeRazaoSocialPJ) {
    this.exigeRazaoSocialPJ = exigeRazaoSocialPJ;
  }

  public Boolean getExigeEmailPJ() {
    if (exigeEmailPJ == null) {
      this.exigeEmailPJ = false;
    }
    return exigeEmailPJ;
  }

  public void setExigeEmailPJ(Boolean exigeEmailPJ) {
    this.exigeEmailPJ = exigeEmailPJ;
  }

  public Boolean getExigeTelefonePJ() {
    if (exigeTelefonePJ == null) {
      this.exigeTelefonePJ = false;
    }
    return exigeTelefonePJ;
  }

  public void setExigeTelefonePJ(Boolean exigeTelefonePJ) {
    this.exigeTelefonePJ = exigeTelefonePJ;
  }

  public Boolean getExigeEnderecoCompletoPJ() {
    if (exigeEnderecoCompletoPJ == null) {
      this.exigeEnderecoCompletoPJ = false;
    }
    return exigeEnderecoCompletoPJ;
  }

  public void setExigeEnderecoCompletoPJ(Boolean exigeEnderecoCompletoPJ) {
    this.exigeEnderecoCompletoPJ = exigeEnderecoCompletoPJ;
  }

  /**
   * Método para pegar a versao das configurações fiscais
   * @return a versão
   */
  @Transient
  public int getVersao(){

    return VERSAO;
  }
}
