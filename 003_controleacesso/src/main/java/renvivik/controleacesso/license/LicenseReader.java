/*
 * Reads license data from an attached device through JRockey2 and turns it into a DadosHardlock.
 * readHardlock finds and opens the device, reads 512 bytes from address 0, cuts them at the first
 * zero byte and hands the text to parseLicense. parseLicense splits space-separated KEY=VALUE
 * pairs and uses the VERSION value to pick either the legacy parser or the encoded parser.
 * Failures, including thrown exceptions and errors, end in a logged message and a null result
 * instead of propagating.
 */
package renvivik.controleacesso.license;

import renvivik.controleacesso.dto.DadosHardlock;
import renvivik.controleacesso.helpers.JsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;

public class LicenseReader {
	
	
	public static final int STATUS_SUCCESS = 0; 
	public static final int STATUS_FAILURE = -1;     
	public static final int FIND_NONE = 0; 
	public static final int FIND_ONE = 1; 
	public static final int OPEN_DEFAULT = 0; 
	public static final int STATUS_CODE_00  =  -1609564159;      
	public static final int STATUS_CODE_01  =  -1609564158;          
	public static final int STATUS_CODE_02  =  -1609564157;          
	public static final int STATUS_CODE_03  =  -1609564156;          
	public static final int STATUS_CODE_04  =  -1609564155;          
	public static final int STATUS_CODE_05  =  -1609564154;          
	public static final int STATUS_CODE_06  =  -1609564153;
	public static final int STATUS_CODE_07  =  -1609564152;
	public static final int STATUS_CODE_08  =  -1609564151;
	public static final int STATUS_CODE_09  =  -1609564150;
	public static final int STATUS_CODE_10  =  -1609564149;
	public static final int STATUS_CODE_11  =  -1609564148;
	public static final int STATUS_CODE_12  =  -1609564147;
	public static final int STATUS_CODE_13  =  -1609564146;
	public static final int STATUS_CODE_14  =  -1609564145;
	public static final int STATUS_CODE_15  =  -1609564144;
	public static final int STATUS_CODE_16  =  -1609564143;
	public static final int STATUS_CODE_17  =  -1609564142;
	public static final int STATUS_CODE_18  =  -1609564141;
	public static final int STATUS_CODE_19  =  -1609564128;
	public static final int STATUS_CODE_20  =  -1609564127;
	public static final int STATUS_CODE_LIMIT = -1609498625; 
	
	/**
	 * Passed as the second argument of RY2_Open.
	 */
	private static int deviceId = -1930751322;
	private static int lastResult = STATUS_SUCCESS;
	
	/**
	 * Values of the VERSION key that select the parser.
	 */
	public static final int FORMAT_VERSION_1 = 1;
	public static final int FORMAT_VERSION_2 = 2;

	
	private static Logger logger = Logger.getLogger(LicenseReader.class.getName());
	
	/**
	 * Lê o hardlock de forma padronizada
	 * @return DadosHardlock se foi possível ler o hardlock corretamente.
	 * null caso contrário
	 */
	public static DadosHardlock readHardlock() {
		int handle;
		int ret;
		
		byte [] buffer = new byte[512];
		
		try {
			if(JRockey2.INSTANCE == null) {
				throw new Exception("DLL não carregada.");
			}
			
			// A result of zero or less means no device was found, so null is returned before any
			// open call.
			ret = JRockey2.INSTANCE.RY2_Find();
			if(ret <= 0)
				return null;

			
			// open a device
			ret = JRockey2.INSTANCE.RY2_Open(1, deviceId, new int[]{0});
			// A non-negative result is used as the handle for the read and close calls.
			if(ret < 0)
				return null;
			else
				handle = ret;

			// read a file in the device
			ret = JRockey2.INSTANCE.RY2_Read(handle, 0, buffer);

			if(ret < 0) {
				return null;
			}
			
			// close the device
			JRockey2.INSTANCE.RY2_Close(handle);
			
			// Decoded with the platform default charset; if there is no zero byte, all 512 bytes
			// are used.
			String texto = new String(buffer, 0, findStringLength(buffer));
			DadosHardlock lic = parseLicense(texto);

			return lic;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Falha ao carregar hardlock", e);
			return null;
		} catch (Error e) {
			logger.log(Level.SEVERE, "Erro ao carregar hardlock", e);
			return null;
		}	
	}
	
	/**
	 * In version 1, DEVICES gives the point count. LICENSE both gives the type and marks the
	 * result valid. Without LICENSE, setValido is not called here.
	 */
	private static DadosHardlock parseLegacyLicense(Map<String, String> dados) {
		DadosHardlock lic = new DadosHardlock();
		lic.setVersao(FORMAT_VERSION_1);
		
		if(dados.containsKey("DEVICES")) {
			lic.setPontos(Integer.parseInt((String) dados.get("DEVICES")));
		}

		if (dados.containsKey("LICENSE")) {
			lic.setValido(true);
			lic.setTipo(Integer.parseInt((String) dados.get("LICENSE")));
			lic.setVersao(FORMAT_VERSION_1);
		}
		
		return lic;
	}
	
	/**
	 * In version 2, D carries Base64 text with '*' in place of '=' padding. The decoded bytes are
	 * parsed as JSON into a new DadosHardlock that replaces the one built above, which is why
	 * validity and version are set again after parsing.
	 */
	private static DadosHardlock parseEncodedLicense(Map<String, String> dados) {
		DadosHardlock lic = new DadosHardlock();
		lic.setVersao(FORMAT_VERSION_2);
		
		if(dados.containsKey("D")){
			
			String data = ((String)dados.get("D")).replace("*", "=");
				
			byte[] msgdata = Base64.decode(data);
			lic = JsonHelper.fromJson(new String(msgdata), DadosHardlock.class);
			lic.setValido(true);
			lic.setVersao(FORMAT_VERSION_2);
		}
		
		return lic;
	}
	
	private static DadosHardlock parseLicense(String conteudo) {
		// For example, "VERSION=1 DEVICES=4 LICENSE=2" yields three entries. A repeated key keeps
		// its last value. "A=b=c" stores only "b". A token without a value makes nextToken throw
		// NoSuchElementException, which readHardlock catches.
		StringTokenizer valores = new StringTokenizer(conteudo, " ", false);
		HashMap<String, String> dadosHardlock = new HashMap<String,String>();
		
		while(valores.hasMoreTokens()) {
			String token = valores.nextToken();
			StringTokenizer atributo = new StringTokenizer(token, "=", false);
			String key = atributo.nextToken();
			dadosHardlock.put(key, atributo.nextToken());
		}
		
		if(dadosHardlock.containsKey("VERSION")){
			DadosHardlock lic = null;
			// The value is parsed as a float and truncated, so "2.0" and "2.9" both select version
			// 2.
			int versao = Float.valueOf((String)dadosHardlock.get("VERSION")).intValue();
			
			if (versao == FORMAT_VERSION_1) {
				lic = parseLegacyLicense(dadosHardlock);

			} else if (versao == FORMAT_VERSION_2) {
				lic = parseEncodedLicense(dadosHardlock);
			}
			
			// Only a result marked valid is returned; otherwise the method falls through to null.
			if (lic.isValido()) {			

				return lic;
			}

		}
		
		return null;
		
	}
	
	/**
	 * Returns the index of the first zero byte, or the buffer length if there is none. For
	 * example, the bytes 'A', 'B', 0 give 2.
	 */
	private static int findStringLength(byte [] buffer) {
		int pos = 0;
		for (byte b: buffer) 
			if(b == '\0') 
				return pos;
			else
				pos++;
		return pos;
	}
	
}
