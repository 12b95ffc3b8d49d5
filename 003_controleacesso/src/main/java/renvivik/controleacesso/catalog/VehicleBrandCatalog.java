/*
 * Provides a fixed catalogue of 87 vehicle brand names wrapped as MarcaVeiculo objects. The single
 * static method keeps no state: each call allocates a new ArrayList and new MarcaVeiculo
 * instances, so a caller may edit or sort its copy without affecting anyone else. Entries come
 * back in insertion order, which is alphabetical when case is ignored, so a consumer can show them
 * as they are.
 */
package renvivik.controleacesso.catalog;

import renvivik.controleacesso.model.estacionamento.MarcaVeiculo;

import java.util.ArrayList;
import java.util.List;

public class VehicleBrandCatalog {

    /**
     * Nothing here filters names or removes duplicates, so each add call below becomes exactly one
     * list element, in that position.
     */
    public static List<MarcaVeiculo> listBrands() {
        // This is a plain mutable ArrayList, returned to the caller without wrapping.
        List<MarcaVeiculo>  marcasVeiculos = new ArrayList<MarcaVeiculo>();
        // Names keep the capitalisation written here (Acura, ASTON MARTIN, smart), and the order
        // ignores case. For example, ASTON MARTIN follows Asia Motors because "ast" sorts after
        // "asi". A case-sensitive String sort would move ASTON MARTIN ahead of Acura, because
        // uppercase S (83) comes before lowercase c (99). When adding a brand, compare names
        // without case to keep the list in order.
        marcasVeiculos.add(new MarcaVeiculo("Acura"));
        marcasVeiculos.add(new MarcaVeiculo("Agrale"));
        marcasVeiculos.add(new MarcaVeiculo("Alfa Romeo"));
        marcasVeiculos.add(new MarcaVeiculo("AM Gen"));
        marcasVeiculos.add(new MarcaVeiculo("Asia Motors"));
        marcasVeiculos.add(new MarcaVeiculo("ASTON MARTIN"));
        marcasVeiculos.add(new MarcaVeiculo("Audi"));
        marcasVeiculos.add(new MarcaVeiculo("BMW"));
        marcasVeiculos.add(new MarcaVeiculo("BRM"));
        marcasVeiculos.add(new MarcaVeiculo("Buggy"));
        marcasVeiculos.add(new MarcaVeiculo("Bugre"));
        marcasVeiculos.add(new MarcaVeiculo("Cadillac"));
        marcasVeiculos.add(new MarcaVeiculo("CBT Jipe"));
        marcasVeiculos.add(new MarcaVeiculo("CHANA"));
        marcasVeiculos.add(new MarcaVeiculo("CHANGAN"));
        marcasVeiculos.add(new MarcaVeiculo("CHERY"));
        marcasVeiculos.add(new MarcaVeiculo("Chrysler"));
        marcasVeiculos.add(new MarcaVeiculo("Citroen"));
        marcasVeiculos.add(new MarcaVeiculo("Cross Lander"));
        marcasVeiculos.add(new MarcaVeiculo("Daewoo"));
        marcasVeiculos.add(new MarcaVeiculo("Daihatsu"));
        marcasVeiculos.add(new MarcaVeiculo("Dodge"));
        marcasVeiculos.add(new MarcaVeiculo("EFFA"));
        marcasVeiculos.add(new MarcaVeiculo("Engesa"));
        marcasVeiculos.add(new MarcaVeiculo("Envemo"));
        marcasVeiculos.add(new MarcaVeiculo("Ferrari"));
        marcasVeiculos.add(new MarcaVeiculo("Fiat"));
        marcasVeiculos.add(new MarcaVeiculo("Fibravan"));
        marcasVeiculos.add(new MarcaVeiculo("Ford"));
        marcasVeiculos.add(new MarcaVeiculo("FOTON"));
        marcasVeiculos.add(new MarcaVeiculo("Fyber"));
        marcasVeiculos.add(new MarcaVeiculo("GEELY"));
        // Some labels join a group name and a brand with " - ", as here and in VW - VolksWagen.
        // Their place in the order is set by the first word, so GM - Chevrolet sits between GEELY
        // and GREAT WALL rather than under C.
        marcasVeiculos.add(new MarcaVeiculo("GM - Chevrolet"));
        marcasVeiculos.add(new MarcaVeiculo("GREAT WALL"));
        marcasVeiculos.add(new MarcaVeiculo("Gurgel"));
        marcasVeiculos.add(new MarcaVeiculo("HAFEI"));
        marcasVeiculos.add(new MarcaVeiculo("Honda"));
        marcasVeiculos.add(new MarcaVeiculo("Hyundai"));
        marcasVeiculos.add(new MarcaVeiculo("Isuzu"));
        marcasVeiculos.add(new MarcaVeiculo("JAC"));
        marcasVeiculos.add(new MarcaVeiculo("Jaguar"));
        marcasVeiculos.add(new MarcaVeiculo("Jeep"));
        marcasVeiculos.add(new MarcaVeiculo("JINBEI"));
        marcasVeiculos.add(new MarcaVeiculo("JPX"));
        marcasVeiculos.add(new MarcaVeiculo("Kia Motors"));
        marcasVeiculos.add(new MarcaVeiculo("Lada"));
        marcasVeiculos.add(new MarcaVeiculo("LAMBORGHINI"));
        marcasVeiculos.add(new MarcaVeiculo("Land Rover"));
        marcasVeiculos.add(new MarcaVeiculo("Lexus"));
        marcasVeiculos.add(new MarcaVeiculo("LIFAN"));
        marcasVeiculos.add(new MarcaVeiculo("LOBINI"));
        marcasVeiculos.add(new MarcaVeiculo("Lotus"));
        marcasVeiculos.add(new MarcaVeiculo("Mahindra"));
        marcasVeiculos.add(new MarcaVeiculo("Maserati"));
        marcasVeiculos.add(new MarcaVeiculo("Matra"));
        marcasVeiculos.add(new MarcaVeiculo("Mazda"));
        marcasVeiculos.add(new MarcaVeiculo("Mercedes-Benz"));
        marcasVeiculos.add(new MarcaVeiculo("Mercury"));
        marcasVeiculos.add(new MarcaVeiculo("MG"));
        marcasVeiculos.add(new MarcaVeiculo("MINI"));
        marcasVeiculos.add(new MarcaVeiculo("Mitsubishi"));
        marcasVeiculos.add(new MarcaVeiculo("Miura"));
        marcasVeiculos.add(new MarcaVeiculo("Nissan"));
        marcasVeiculos.add(new MarcaVeiculo("Peugeot"));
        marcasVeiculos.add(new MarcaVeiculo("Plymouth"));
        marcasVeiculos.add(new MarcaVeiculo("Pontiac"));
        marcasVeiculos.add(new MarcaVeiculo("Porsche"));
        marcasVeiculos.add(new MarcaVeiculo("RAM"));
        marcasVeiculos.add(new MarcaVeiculo("RELY"));
        marcasVeiculos.add(new MarcaVeiculo("Renault"));
        marcasVeiculos.add(new MarcaVeiculo("Rolls-Royce"));
        marcasVeiculos.add(new MarcaVeiculo("Rover"));
        marcasVeiculos.add(new MarcaVeiculo("Saab"));
        marcasVeiculos.add(new MarcaVeiculo("Saturn"));
        marcasVeiculos.add(new MarcaVeiculo("Seat"));
        marcasVeiculos.add(new MarcaVeiculo("SHINERAY"));
        // This lowercase name still sits in case-insensitive order between SHINERAY and SSANGYONG,
        // because "sm" falls between "sh" and "ss".
        marcasVeiculos.add(new MarcaVeiculo("smart"));
        marcasVeiculos.add(new MarcaVeiculo("SSANGYONG"));
        marcasVeiculos.add(new MarcaVeiculo("Subaru"));
        marcasVeiculos.add(new MarcaVeiculo("Suzuki"));
        marcasVeiculos.add(new MarcaVeiculo("TAC"));
        marcasVeiculos.add(new MarcaVeiculo("Toyota"));
        marcasVeiculos.add(new MarcaVeiculo("Troller"));
        marcasVeiculos.add(new MarcaVeiculo("Volvo"));
        marcasVeiculos.add(new MarcaVeiculo("VW - VolksWagen"));
        marcasVeiculos.add(new MarcaVeiculo("Wake"));
        marcasVeiculos.add(new MarcaVeiculo("Walk"));

        return marcasVeiculos;
    }

}
