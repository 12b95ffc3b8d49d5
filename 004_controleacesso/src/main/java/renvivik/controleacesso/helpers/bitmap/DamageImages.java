/*
 * Renders a vehicle damage picture. It loads a motorcycle or car template from the classpath and
 * decodes the user's damage data from Base64 and gzip into a BitMatrix. Each set cell is painted
 * as a red square 4 pixels wide, and the result is returned as PNG bytes. The grid is 160 by 122
 * cells, which is the 640 by 488 image divided by CELL_SIZE.
 */
package renvivik.controleacesso.helpers.bitmap;

import renvivik.controleacesso.model.UsuarioAvulso;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class DamageImages {

    private static int CELL_SIZE = 4;
    private static int IMAGE_WIDTH = 640;
    private static int IMAGE_HEIGHT = 488;

    public static byte[] renderDamage(UsuarioAvulso u) throws IOException {
        if (u.getAvarias() == null) {
            return null;
        }
        // Type 'M' selects the motorcycle template; any other type uses the car template.
        String nomeArquivoAvaria = u.getTipo() == 'M' ? "images/avaria/avaria_moto.png" : "images/avaria/avaria_carro.png";
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(nomeArquivoAvaria);
        BufferedImage image;
        try {
            image = ImageIO.read(is);
        } finally {
            IOUtils.closeQuietly(is);
        }
		Graphics g = image.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.setColor(Color.RED);
		// The decoded bytes replace the matrix's own array, so they must hold at least 160*122/8 =
		// 2440 bytes, or getBit indexes past the end.
		BitMatrix avarias = new BitMatrix(IMAGE_WIDTH / CELL_SIZE, IMAGE_HEIGHT / CELL_SIZE);
		avarias.setBits(DamageImages.decodeDamageData(u.getAvarias()));
		for (int x = 0; x < IMAGE_WIDTH / CELL_SIZE; x++) {
			for (int y = 0; y < IMAGE_HEIGHT / CELL_SIZE; y++) {
				if (avarias.getBit(x, y)) {
					g.fillRect(x * CELL_SIZE, y * CELL_SIZE, CELL_SIZE, CELL_SIZE);
				}
			}
		}
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(image, "png", baos);
		baos.flush();
		byte[] bytes = baos.toByteArray();
		baos.close();
		return bytes;
    }

	/**
	 * The Base64 text decodes to gzip data, and the inflated bytes are returned unchanged.
	 */
	private static byte[] decodeDamageData(String base64Str) throws IOException {
		byte[] result = null;
		byte[] bytes = Base64.decodeBase64(base64Str);
		GZIPInputStream zipStream = null;
		try {
			zipStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
			result = IOUtils.toByteArray(zipStream);
		} finally {
			IOUtils.closeQuietly(zipStream);
		}
		return result;
	}

}
