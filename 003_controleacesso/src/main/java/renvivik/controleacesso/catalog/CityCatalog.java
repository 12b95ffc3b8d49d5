/*
 * Supplies a fixed list of 99 cities as CidadeRPS objects, each built from a long numeric code and
 * a display label. The single static method needs no instance or setup and reads no shared state,
 * so it can be called from anywhere at any time. Every call rebuilds the list from scratch with a
 * new ArrayList and 99 new objects, so a change one caller makes to its list or entries never
 * reaches another caller. Entries come back in the order of the add calls, which is neither
 * alphabetical nor grouped by state.
 */
package renvivik.controleacesso.catalog;

import renvivik.controleacesso.model.estacionamento.CidadeRPS;

import java.util.ArrayList;
import java.util.List;

/**
 * There are no fields, so the whole catalogue lives inside the method body and changes only when
 * the add calls below are edited.
 */
public class CityCatalog {

    /**
     * Callers that need the cities sorted by name or by state must sort the result themselves. The
     * entries arrive in insertion order, so for example Cachoeiro de Itapemirim is first and
     * Vitória da Conquista is last.
     */
    public static List<CidadeRPS> listCities() {
        // This is a plain mutable ArrayList rather than an unmodifiable view, so the caller may
        // add, remove or reorder entries.
        List<CidadeRPS>  cidades = new ArrayList<CidadeRPS>();
        // Each entry pairs a long literal (the L suffix makes it a long) with a label of the form
        // city name, space, hyphen, space, two-letter state code. The label is the only place the
        // state appears, so new entries should keep that separator to stay uniform with the rest.
        // Many labels contain accented letters such as ó and ã, so the source must be compiled
        // with the same encoding it is saved in, or those names will be garbled.
        cidades.add(new CidadeRPS(3201209L,"Cachoeiro de Itapemirim - ES"));
        cidades.add(new CidadeRPS(4304606L,"Canoas - RS"));
        cidades.add(new CidadeRPS(5107040L,"Primavera do Leste - MT"));
        cidades.add(new CidadeRPS(5107602L,"Rondonópolis - MT"));
        cidades.add(new CidadeRPS(4106902L,"Curitiba - PR"));
        cidades.add(new CidadeRPS(3304557L,"Rio de Janeiro - RJ"));
        cidades.add(new CidadeRPS(2927408L,"Salvador - BA"));
        cidades.add(new CidadeRPS(4115200L,"Maringá - PR"));
        cidades.add(new CidadeRPS(3205200L,"Vila Velha - ES"));
        cidades.add(new CidadeRPS(3205309L,"Vitória - ES"));
        cidades.add(new CidadeRPS(2507507L,"João Pessoa - PB"));
        cidades.add(new CidadeRPS(3127701L,"Governador Valadares - MG"));
        cidades.add(new CidadeRPS(3138401L,"Leopoldina - MG"));
        cidades.add(new CidadeRPS(1100023L,"Ariquemes - RO"));
        cidades.add(new CidadeRPS(2607653L,"Itambé - PE"));
        cidades.add(new CidadeRPS(5208707L,"Goiânia - GO"));
        cidades.add(new CidadeRPS(5209705L,"Hidrolândia - GO"));
        cidades.add(new CidadeRPS(5002951L,"Chapadão do Sul - MS"));
        cidades.add(new CidadeRPS(5100201L,"Água Boa - MT"));
        cidades.add(new CidadeRPS(3101607L,"Alfenas - MG"));
        cidades.add(new CidadeRPS(4300471L,"Almirante Tamandaré - PR"));
        cidades.add(new CidadeRPS(4102604L,"Barracão - PR"));
        cidades.add(new CidadeRPS(4202800L,"Braço do Norte - SC"));
        cidades.add(new CidadeRPS(4302105L,"Bento Gonçalves - RS"));
        cidades.add(new CidadeRPS(4202453L,"Bombinhas - SC"));
        cidades.add(new CidadeRPS(4203600L,"Campos Novos - SC"));
        cidades.add(new CidadeRPS(4204202L,"Chapecó - SC"));
        cidades.add(new CidadeRPS(3118007L,"Congonhas - MG"));
        cidades.add(new CidadeRPS(4204608L,"Criciúma - SC"));
        cidades.add(new CidadeRPS(3140001L,"Mariana - MG"));
        cidades.add(new CidadeRPS(3530508L,"Mococa - SP"));
        cidades.add(new CidadeRPS(4321501L,"Torres - RS"));
        cidades.add(new CidadeRPS(3505302L,"Barra Bonita - SP"));
        cidades.add(new CidadeRPS(3526902L,"Limeira - SP"));
        cidades.add(new CidadeRPS(3539301L,"Pirassununga - SP"));
        cidades.add(new CidadeRPS(3552809L,"Taboão da Serra - SP"));
        cidades.add(new CidadeRPS(3503307L,"Araras - SP"));
        cidades.add(new CidadeRPS(4125506L,"São José dos Pinhais - PR"));
        cidades.add(new CidadeRPS(1501402L,"Belém - PA"));
        cidades.add(new CidadeRPS(3509502L,"Campinas - SP"));
        cidades.add(new CidadeRPS(5002704L,"Campo Grande - MS"));
        cidades.add(new CidadeRPS(2111300L,"São Luís - MA"));
        cidades.add(new CidadeRPS(3552205L,"Sorocaba - SP"));
        cidades.add(new CidadeRPS(2211001L,"Teresina - PI"));
        cidades.add(new CidadeRPS(3170206L,"Uberlândia - MG"));
        cidades.add(new CidadeRPS(3556305L,"Valparaiso - SP"));
        cidades.add(new CidadeRPS(3519055L,"Holambra - SP"));
        cidades.add(new CidadeRPS(3534401L,"Osasco - SP"));
        cidades.add(new CidadeRPS(4127700L,"Toledo - PR"));
        cidades.add(new CidadeRPS(3106705L,"Betim - MG"));
        cidades.add(new CidadeRPS(2304400L,"Fortaleza - CE"));
        cidades.add(new CidadeRPS(3518800L,"Guarulhos - SP"));
        cidades.add(new CidadeRPS(3525904L,"Jundiaí - SP"));
        cidades.add(new CidadeRPS(3137601L,"Lagoa Santa - MG"));
        cidades.add(new CidadeRPS(2704302L,"Maceió - AL"));
        cidades.add(new CidadeRPS(1302603L,"Manaus - AM"));
        cidades.add(new CidadeRPS(3152501L,"Pouso Alegre - MG"));
        cidades.add(new CidadeRPS(3154606L,"Ribeirão das Neves - MG"));
        cidades.add(new CidadeRPS(3547809L,"Santo André - SP"));
        cidades.add(new CidadeRPS(3548500L,"Santos - SP"));
        cidades.add(new CidadeRPS(3548708L,"São Bernardo do Campo - SP"));
        cidades.add(new CidadeRPS(3548807L,"São Caetano do Sul - SP"));
        cidades.add(new CidadeRPS(3548906L,"São Carlos - SP"));
        cidades.add(new CidadeRPS(3549904L,"São José dos Campos - SP"));
        cidades.add(new CidadeRPS(3118601L,"Contagem - MG"));
        cidades.add(new CidadeRPS(3507605L,"Bragança Paulista - SP"));
        cidades.add(new CidadeRPS(3122306L,"Divinópolis - MG"));
        cidades.add(new CidadeRPS(2611101L,"Petrolina - PE"));
        cidades.add(new CidadeRPS(3300209L,"Araruama - RJ"));
        cidades.add(new CidadeRPS(3300704L,"Cabo Frio - RJ"));
        cidades.add(new CidadeRPS(3144805L,"Nova Lima - MG"));
        cidades.add(new CidadeRPS(3169307L,"Três Corações - MG"));
        cidades.add(new CidadeRPS(4316907L,"Santa Maria - RS"));
        cidades.add(new CidadeRPS(3505500L,"Barretos - SP"));
        cidades.add(new CidadeRPS(4305108L,"Caxias do Sul - RS"));
        cidades.add(new CidadeRPS(4202909L,"Brusque - SC"));
        cidades.add(new CidadeRPS(4119152L,"Pinhais - PR"));
        cidades.add(new CidadeRPS(4113700L,"Londrina - PR"));
        cidades.add(new CidadeRPS(4119905L,"Ponta Grossa - PR"));
        cidades.add(new CidadeRPS(2408102L,"Natal - RN"));
        cidades.add(new CidadeRPS(3106200L,"Belo Horizonte - MG"));
        cidades.add(new CidadeRPS(3136702L,"Juiz de Fora - MG"));
        cidades.add(new CidadeRPS(4314902L,"Porto Alegre - RS"));
        cidades.add(new CidadeRPS(3530607L,"Mogi das Cruzes - SP"));
        cidades.add(new CidadeRPS(3538709L,"Piracicaba - SP"));
        cidades.add(new CidadeRPS(3522307L,"Itapetininga - SP"));
        cidades.add(new CidadeRPS(3501608L,"Americana - SP"));
        cidades.add(new CidadeRPS(3301702L,"Duque de Caxias - RJ"));
        cidades.add(new CidadeRPS(3302403L,"Macaé - RJ"));
        cidades.add(new CidadeRPS(2611606L,"Recife - PE"));
        cidades.add(new CidadeRPS(3550308L,"São Paulo - SP"));
        cidades.add(new CidadeRPS(4202404L,"Blumenau - SC"));
        cidades.add(new CidadeRPS(2800308L,"Aracajú - SE"));
        cidades.add(new CidadeRPS(3303302L,"Niterói - RJ"));
        cidades.add(new CidadeRPS(1721000L,"Palmas - TO"));
        cidades.add(new CidadeRPS(3159605L,"Santa Rita do Sapucai - MG"));
        cidades.add(new CidadeRPS(3163706L,"São Lourenço - MG"));
        cidades.add(new CidadeRPS(3170107L,"Uberaba - MG"));
        cidades.add(new CidadeRPS(2933307L,"Vitória da Conquista - BA"));
        // The list is handed over without copying or wrapping, so the caller owns it outright, and
        // the next call builds a separate one.
        return cidades;
    }

}
