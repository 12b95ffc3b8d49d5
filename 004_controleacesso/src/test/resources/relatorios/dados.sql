insert into pontos_acesso(id,deletado,nome) values (901,false,'Portaria');
insert into departamentos(id,nome) values (901,'Financeiro');
insert into grupo_vagas(id,nome,numerovagas,numerovagasatual,numerovagasextras,numerovagasextrasatual,possuivagaextra) values (901,'Diretoria',5,3,2,1,true);
insert into locais(id,versao,tipo,deletado,ativo,nome,setor,numerovagas,numerovagasatual) values (901,0,'A',false,true,'Apto 101',null,2,1),(902,0,'V',false,true,'Sala 5','Financeiro',0,0);
insert into usuarios(id,versao,tipo,master,ativo,deletado,nome,codigocartao,setor,id_grupo_vagas,id_apartamento,id_responsavel) values (901,0,'U',false,true,false,'Ana Souza','1001','Financeiro',901,null,null),
 (902,0,'V',false,true,false,'Bruno Lima','2002','Financeiro',null,null,901),(903,0,'M',false,true,false,'Carla Dias','3003',null,null,901,null),(904,0,'K',false,true,false,'XYZ9876','4004',null,null,901,null);
insert into perfis_acesso(id,nome,todospontos) values (901,'Geral',true);
insert into usuario_perfil_acesso values (901,901);
insert into local_perfil_acesso values (902,901);
insert into antipassback(id,nome) values (901,'Catraca');
insert into antipassback_status(id,status,id_antipassback,id_usuario) values (901,1,901,901);
insert into estado_presenca(id,horarioentrada,id_ponto_acesso,id_usuario) values (901,'2025-03-10 08:00',901,901),(902,'2025-03-10 09:00',901,902);
insert into visitas(id,deletado,datainiciovisita,datafimvisita,id_destino_visita,id_visitante,id_usuario_sistema) values (901,false,'2025-03-10 09:00','2025-03-10 11:00',902,902,1);
insert into log_acessos(id,datahora,id_ponto_acesso,id_usuario,cartao,tipoevento,acao,abertoviasoftware,id_usuario_sistema,obs,setor,destino,id_visita,id_apartamento) values
 (901,'2025-03-10 08:00',901,901,'1001','ENTRADA',1,false,null,null,'Financeiro',null,null,null),(902,'2025-03-10 09:00',901,902,'2002','ENTRADA',1,true,1,'Liberado','Financeiro','Sala 5',901,null),
 (903,'2025-03-10 10:00',901,null,'9999','NEGADO_USUARIO_NAO_CADASTRADO',0,false,null,null,null,null,null,null),(904,'2025-03-10 11:00',901,903,'3003','ENTRADA_MANUAL',1,false,1,null,null,null,null,901),
 (905,'2025-03-10 12:00',901,null,'T-300','DESISTENCIA',0,false,null,null,null,null,null,null);
insert into log_alertas(id,horario,obs,tipo) values (901,'2025-03-10 08:05','Diretoria excedeu as vagas','VAGAS_EXTRAS_EXCEDIDAS');
insert into log_eventos_operador(id,horario,obs,tipo) values (901,'2025-03-10 07:00','Login recusado: joao','FALHA_LOGIN');
update estacionamento_configuracoes set nomeestacionamento='Estacionamento Centro', codigoestacionamento=12;
insert into estacionamento_regra(id,deletado,nome) values (901,false,'Tarifa Padrao'),(902,false,'Tarifa Moto');
insert into estacionamento_caixa(id,deletado,identificador,nome) values (901,false,'CX1','Caixa 1');
insert into estacionamento_sessao_caixa(id,horarioabertura,horariofechamento,numerosessao,valorabertura,valorfechamento,totalarrecadacao,totalsangria,totalaporte,id_caixa,id_operador_abertura)
 values (901,'2025-03-10 07:00','2025-03-10 19:00',1,50,80,30,0,0,901,1);
insert into usuarios_avulsos(id,tolerancia,ativo,tipo,codigo,placa,entrada,validade) values (901,15,false,'C','T-100','AAA1111','2025-03-10 08:00','2025-03-10 10:00'),
 (902,15,true,'C','T-200','BBB2222','2025-03-10 09:00','2025-03-10 09:15'),(903,15,false,'M','T-300','CCC3333','2025-03-10 10:00','2025-03-10 10:10'),(904,15,false,'C','T-400','DDD4444','2025-03-10 11:00','2025-03-10 11:10');
insert into estacionamento_transacao_tef(id,identificacaotransacao,sucesso,codigoretorno,nsu) values (901,1,true,0,'NSU55');
insert into estacionamento_carga_descarga(id) values (901);
insert into estacionamento_tomador(id,deletado) values (901,false);
insert into estacionamento_desconto(id,deletado,nome) values (901,false,'Convenio');
insert into estacionamento_transacao_caixa(id,data,tipo,valor,desconto,total,numerotransacao,codigocartao,id_sessao_caixa,id_tarifa,id_tarifa_devida,alteracaotarifa,id_transacao_tef,id_transacao_cancelada,id_carga_descarga,id_tomador) values
 (901,'2025-03-10 10:00','C',20,2,18,1,'T-100',901,901,null,false,null,null,901,901),(902,'2025-03-10 11:00','C',12,0,12,2,'T-300',901,902,901,true,901,null,null,null),
 (903,'2025-03-10 12:00','V',5,0,5,3,null,901,null,null,false,null,null,null,null),(904,'2025-03-10 13:00','X',5,0,5,4,null,901,null,null,false,null,903,null,null);
insert into estacionamento_item_transacao_caixa(id,valor,id_forma_pagamento,id_transacao_caixa) values (901,18,1,901),(902,12,3,902),(903,5,1,903),(904,5,1,904);
insert into estacionamento_desconto_transacao_caixa(id,quantidade,valor,id_desconto,id_transacao_caixa) values (901,1,2,901,901);
insert into estacionamento_desconto_selo(valorselo,codigogaragem,serial,tipodesconto,valor,valorvenda,datautilizacao,id_transacao_caixa) values ('S1',12,501,'VALOR',3,1,'2025-03-10 10:00',901),('S2',12,502,'VALOR',2,0,'2025-03-10 10:00',901);
insert into estacionamento_historico_validacao_selo(id,codigogaragem,serial,datacancelamento,valor,id_operador_caixa) values (901,12,503,'2025-03-10 14:00',4,1);
insert into estacionamento_lote_rps(id,datageracao,datainicio,datafim,quantidaderegistros,transacaoinicio,transacaofim,id_operador) values (901,'2025-03-10 20:00','2025-03-10','2025-03-10',3,1,3,1);
insert into estado_presenca_historico(id,horarioentrada,horariolimpeza,id_operador,id_usuario_avulso) values (901,'2025-03-10 10:00','2025-03-10 18:00',1,903);
