/*
 * Lists every permission a group row can refer to. Each one has a display label, estacionamento
 * and condominio flags, and a TipoPermissao that decides which checkboxes it offers. Four
 * constructors fill in whatever a constant leaves out: both flags default to false, and the type
 * defaults to MARCADOR. Rows in OperadorGrupoPermissao store the constant identifier, not the
 * label.
 */
package renvivik.controleacesso.model.permissoes;

public enum Permissao {

    // Tipo MARCADOR: Permissões booleanas, se tem ou não (checkbox).
    // Tipo ESCRITA_LEITURA: Checkbox para Leitura, Escrita e Delecao.
    TODAS("Todas", TipoPermissao.MARCADOR),
    USUARIOS("Usuários", TipoPermissao.ESCRITA_LEITURA),
    VISITANTES("Visitantes", TipoPermissao.ESCRITA_LEITURA),
    PERFIS("Perfis", TipoPermissao.ESCRITA_LEITURA),
    PERFISVISITANTE("Perfis Visitante", TipoPermissao.ESCRITA_LEITURA),
    GRUPOS("Grupos", TipoPermissao.ESCRITA_LEITURA),
    FERIADOS("Feriados", TipoPermissao.ESCRITA_LEITURA),
    TABELASHORARIO("Tabelas de Horário", TipoPermissao.ESCRITA_LEITURA),
    ANTIPASSBACK("Antipassback", TipoPermissao.ESCRITA_LEITURA),
    REINICIARANTIPASSBACK("Reiniciar Regra de Antipassback", TipoPermissao.MARCADOR),
    PONTOSACESSO("Pontos de Acesso", TipoPermissao.ESCRITA_LEITURA),
    DEPARTAMENTOS("Departamentos", TipoPermissao.ESCRITA_LEITURA),
    CARTOES("Cartões Pré-Cadastrados",TipoPermissao.ESCRITA_LEITURA),
    USUARIOSESPECIAIS("Usuários Especiais",TipoPermissao.ESCRITA_LEITURA),
    ABRIRPORTA("Abrir Porta", TipoPermissao.MARCADOR),
    MOTIVOABERTURA("Motivo de Abertura",TipoPermissao.ESCRITA_LEITURA),
    USUARIOSISTEMA("Usuários do Sistema",TipoPermissao.ESCRITA_LEITURA),
    LOGACESSOS("Logs de Acessos", TipoPermissao.MARCADOR),
    SYSINIFO("Informações de Sistema", TipoPermissao.MARCADOR),
    DEVICEDISCOVERY("Localizar Controladoras",TipoPermissao.MARCADOR),
    RELATORIOS("Relatórios",TipoPermissao.MARCADOR),
    DISPOSITIVOS("Controladoras",TipoPermissao.ESCRITA_LEITURA),
    SINCRONIZAR("Sincronizar controladoras",TipoPermissao.MARCADOR),
    BACKUP("Backup",TipoPermissao.MARCADOR),
    AUDITORIA("Auditoria",TipoPermissao.MARCADOR),
    LICENCA("Gerenciar Licença",TipoPermissao.MARCADOR),
    SETORES("Setores",TipoPermissao.ESCRITA_LEITURA),
    
    /**
     * These three use the two-argument constructor, so they are SOMENTE_LEITURA with both flags
     * false.
     */
    VISUALIZAREVENTOS("Visualizar Eventos de Dispositivos",TipoPermissao.SOMENTE_LEITURA),
    VISUALIZARACESSOS("Visualizar Acessos",TipoPermissao.SOMENTE_LEITURA),
    VISUALIZARALERTAS("Visualizar Alertas",TipoPermissao.SOMENTE_LEITURA),
    /**
     * The explicit boolean is the estacionamento flag. VISUALIZARCAIXAS is the only
     * SOMENTE_LEITURA entry where it is true.
     */
    VISUALIZARCAIXAS("Visualizar Estado dos Caixas", true, TipoPermissao.SOMENTE_LEITURA),
    VISUALIZARPRESENCA("Visualizar Presença", false, TipoPermissao.SOMENTE_LEITURA),
    ALTERARPRESENCA("Alterar Presença", false, TipoPermissao.SOMENTE_LEITURA),
    REGISTRAREVENTOMANUAL("Registrar Manualmente Evento de Acesso", false, TipoPermissao.SOMENTE_LEITURA),
    UAVULSOS("Usuários Avulsos", true, TipoPermissao.ESCRITA_LEITURA),
    // Estacionamento
    ESTACIONAMENTO("Gestão de Estacionamento", true, TipoPermissao.MARCADOR),
    /**
     * In this group the second argument is estacionamento = true. condominio stays false through
     * the three-argument constructor.
     */
    CAIXAESTACIONAMENTO("Operador Caixa", true, TipoPermissao.MARCADOR),
    CAIXAESTACIONAMENTOSANGRIA("Operador Caixa - Realizar Sangria", true, TipoPermissao.MARCADOR),
    CAIXAESTACIONAMENTOCANCELARTICKET("Operador Caixa - Cancelar Ticket", true, TipoPermissao.MARCADOR),
    CAIXAESTACIONAMENTOVISUALIZARPOSICAO("Operador Caixa - Visualizar Posição do Caixa", true, TipoPermissao.MARCADOR),
    CAIXAESTACIONAMENTOEXIBIRRELATORIOS("Operador Caixa - Exibir Relatórios", true, TipoPermissao.MARCADOR),
    CONFIGURACOESCADASTRO("Configurações de Cadastro", true, TipoPermissao.ESCRITA_LEITURA),
    /**
     * The four-argument form here sets both flags to false, which gives the same result as the
     * two-argument constructor.
     */
    CONFIGURACOES("Configurações de Sistema", false, false, TipoPermissao.ESCRITA_LEITURA),
    CANCELAROPERACAOCAIXAESTACIONAMENTO("Cancela Operação do Caixa", true, TipoPermissao.MARCADOR),
    LIBERAUSUARIOESTACIONAMENTO("Libera Saída do Estacionamento", true, TipoPermissao.MARCADOR),
    CAIXAS("Caixas de Estacionamento", true, TipoPermissao.ESCRITA_LEITURA),
    CLIENTES("Clientes", true, TipoPermissao.ESCRITA_LEITURA),
    CORESDEVEICULO("Cores de Veículo", true, TipoPermissao.ESCRITA_LEITURA),
    CREDENCIADOS("Credenciados", true, TipoPermissao.ESCRITA_LEITURA),
    DESCONTOS("Descontos", true, TipoPermissao.ESCRITA_LEITURA),
    FORMASDEPAGAMENTO("Formas de Pagamento", true, TipoPermissao.ESCRITA_LEITURA),
    FRACOES("Frações", true, TipoPermissao.ESCRITA_LEITURA),
    MARCASDEVEICULO("Marcas de Veículo", true, TipoPermissao.ESCRITA_LEITURA),
    TARIFAS("Tarifas", true, TipoPermissao.ESCRITA_LEITURA),
    PERIODOS("Períodos", true, TipoPermissao.ESCRITA_LEITURA),
    PRODUTOS("Produtos", true, TipoPermissao.ESCRITA_LEITURA),
    SIMULADOR("Simulador", true, TipoPermissao.MARCADOR),
    CONTADORES("Alterar Contadores", true, TipoPermissao.MARCADOR),
    VISUALIZARCONTADORES("Visualizar Contadores", true, TipoPermissao.MARCADOR),
    LIMPEZAPATIO("Limpeza de Pátio", true, TipoPermissao.MARCADOR),
    VALIDARSELO("Validar Selos", true, TipoPermissao.MARCADOR),
    FECHARPONTO("Fechar ponto de acesso", true, TipoPermissao.MARCADOR),
    GERARRPSESTACIONAMENTO("Gerar RPS", true, TipoPermissao.MARCADOR),
    API_ESTACIONAMENTO("Estacionamento API", true, TipoPermissao.MARCADOR),
    
    /**
     * Both CFTV entries pass false, so they carry neither the estacionamento flag nor the
     * condominio flag.
     */
    CONFIGURACOESCFTV("Configurações da integração com CFTV", false, TipoPermissao.ESCRITA_LEITURA),
    VISUALIZACAOCFTV("Visualização de imagens de CFTV", false, TipoPermissao.MARCADOR),
    
    // Condomínio
    USUARIOSAVISOS("Avisos", false, TipoPermissao.ESCRITA_LEITURA),
    /**
     * The false here is estacionamento, and condominio also stays false. Of all the constants,
     * only APARTAMENTOS, MORADORES, VEICULOS, FUNCIONARIOS and PRESTADORESSERVICOS set condominio
     * to true.
     */
    DESTINOS("Destinos", false, TipoPermissao.ESCRITA_LEITURA),
    VISITAS("Visitas", false, TipoPermissao.ESCRITA_LEITURA),
    /**
     * The two-argument form leaves both flags false, even though these entries are grouped under
     * Condomínio.
     */
    AUDITORIA_VISITAS("Auditoria de Visitas", TipoPermissao.MARCADOR),
    RELATORIOS_VISITAS("Relatórios de Visitas", TipoPermissao.MARCADOR),
    /**
     * Four-argument form: estacionamento false, condominio true.
     */
    APARTAMENTOS("Apartamentos", false, true, TipoPermissao.ESCRITA_LEITURA),
    MORADORES("Moradores", false, true, TipoPermissao.ESCRITA_LEITURA),
    VEICULOS("Veículos", false, true, TipoPermissao.ESCRITA_LEITURA),
    FUNCIONARIOS("Funcionários", false, true, TipoPermissao.ESCRITA_LEITURA),
    PRESTADORESSERVICOS("Prestadores de Serviços", false, true, TipoPermissao.ESCRITA_LEITURA),
    
    // Consulta rápida
    CONSULTADADOSUSUARIO("Consulta Rápida", TipoPermissao.MARCADOR);

    /**
     * This display label is separate from Enum.name(). For PERFISVISITANTE, name() returns
     * "PERFISVISITANTE", while this field holds "Perfis Visitante".
     */
    private final String name;
    private final boolean estacionamento;
    private final boolean condominio;
    private final TipoPermissao tipo;

    /**
     * Sets both flags to false and the type to MARCADOR.
     */
    Permissao(String name) {
        this.name = name;
        this.estacionamento = false;
        this.condominio = false;
        this.tipo = TipoPermissao.MARCADOR;
    }

    /**
     * Keeps the given type and sets both flags to false.
     */
    Permissao(String name, TipoPermissao tipo) {
        this.name = name;
        this.estacionamento = false;
        this.condominio = false;
        this.tipo = tipo;
    }

    /**
     * Sets condominio to false, so this form can only mark estacionamento entries.
     */
    Permissao(String name, boolean estacionamento, TipoPermissao tipo) {
        this.name = name;
        this.estacionamento = estacionamento;
        this.condominio = false;
        this.tipo = tipo;
    }

    Permissao(String name, boolean estacionamento, boolean condominio, TipoPermissao tipo) {
        this.name = name;
        this.estacionamento = estacionamento;
        this.condominio = condominio;
        this.tipo = tipo;
    }

    /**
     * Returns the label shown to users. Use Enum.name() instead for the identifier that is
     * persisted.
     */
    public String getName() {
        return name;
    }

    public boolean isEstacionamento() {
        return estacionamento;
    }

    public boolean isCondominio() {
        return condominio;
    }

    /**
     * OperadorGrupoPermissao.getPermissaoTipo reads this to expose the type as text.
     */
    public TipoPermissao getTipoPermissao() {
        return tipo;
    }
}
