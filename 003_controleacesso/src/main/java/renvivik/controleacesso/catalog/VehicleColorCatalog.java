/*
 * Returns a new list of 16 CorVeiculo colour names on each call, so callers may change their copy
 * freely.
 */
package renvivik.controleacesso.catalog;

import renvivik.controleacesso.model.estacionamento.CorVeiculo;

import java.util.ArrayList;
import java.util.List;

public class VehicleColorCatalog {

    public static List<CorVeiculo> listColors() {
        List<CorVeiculo>  coresVeiculos =  new ArrayList<CorVeiculo>();

        // Colours run in alphabetical order of their Portuguese names; Bôrdo sits between Bege and
        // Branca by its base letters.
        coresVeiculos.add(new CorVeiculo("Amarela"));
        coresVeiculos.add(new CorVeiculo("Azul"));
        coresVeiculos.add(new CorVeiculo("Bege"));
        coresVeiculos.add(new CorVeiculo("Bôrdo"));
        coresVeiculos.add(new CorVeiculo("Branca"));
        coresVeiculos.add(new CorVeiculo("Cinza"));
        coresVeiculos.add(new CorVeiculo("Dourado"));
        coresVeiculos.add(new CorVeiculo("Laranja"));
        coresVeiculos.add(new CorVeiculo("Marrom"));
        coresVeiculos.add(new CorVeiculo("Prata"));
        coresVeiculos.add(new CorVeiculo("Preta"));
        coresVeiculos.add(new CorVeiculo("Rosa"));
        coresVeiculos.add(new CorVeiculo("Roxo"));
        coresVeiculos.add(new CorVeiculo("Verde"));
        coresVeiculos.add(new CorVeiculo("Vermelha"));
        // Outra is kept last, outside the alphabetical run, so sorting this list would move it
        // among the others.
        coresVeiculos.add(new CorVeiculo("Outra"));
        return coresVeiculos;
    }
}
