/*
 * Drives the BI theme and user-theme endpoints through MockMvc and checks the logo files they
 * leave on disk. Before each test the theme service's navLogoPath field is pointed at a fresh
 * temporary directory. Afterwards the field is restored and the directory deleted, so every logo a
 * test writes can be found and counted there. manageThemes covers saving, previewing, updating,
 * deleting and rejecting an unsupported file type. useMyTheme covers choosing and switching a
 * user's theme, serving its logo, and falling back to the default once themes are deleted.
 */
package com.renmefen.report.web.bi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

/** BI themes with their logos (saved under a temporary report.navLogoPath), and the theme a user picks. */
public class BiThemeJobsTest extends WebTestBase {

	@Autowired
	private ApplicationContext context;

	private Object themeService;

	private Object navLogoPath;

	private File dir;

	@Before
	public void logoDir() throws Exception {
		// The bean is unwrapped from any proxies so the reflective field access reaches the real
		// service object.
		themeService = AopTestUtils.getUltimateTargetObject(context.getBean("report/biThemeService"));
		// The old value is kept so removeLogoDir can restore it for later tests.
		navLogoPath = ReflectionTestUtils.getField(themeService, "navLogoPath");
		dir = Files.createTempDirectory("logo").toFile();
		ReflectionTestUtils.setField(themeService, "navLogoPath", dir.getPath());
	}

	@After
	public void removeLogoDir() {
		ReflectionTestUtils.setField(themeService, "navLogoPath", navLogoPath);
		FileSystemUtils.deleteRecursively(dir);
	}

	private static MockMultipartFile png(String name, int rgb) throws Exception {
		// A 2 by 2 RGB image whose top-left pixel has the given colour, sent as the multipart part
		// named logo.
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new MockMultipartFile("logo", name, "image/png", out.toByteArray());
	}

	/** saves a theme with one logo and returns it as listed */
	private JSONObject save(String theme) throws Exception {
		// The theme is then found by listing with its name as filter, and the first listed entry
		// is taken as the saved theme.
		mvc.perform(multipart("/report/biTheme/saveTheme").file(png("logo.png", 0xff0000)).param("theme", theme)
				.param("themeUrl", "default").param("themeJson", "{\"color\":\"blue\"}")).andExpect(jsonPath("$.code").value(1));
		String list = mvc.perform(post("/report/biTheme/queryThemeList").param("pageNum", "1").param("pageSize", "100")
				.param("theme", theme)).andReturn().getResponse().getContentAsString();
		return JSONObject.parseObject(list).getJSONObject("data").getJSONObject("pageInfo").getJSONArray("list").getJSONObject(0);
	}

	private static String logo(JSONObject theme) {
		// themeJson comes back as JSON text whose logoPath array holds the saved file paths; the
		// first path is returned.
		return JSONObject.parseObject(theme.getString("themeJson")).getJSONArray("logoPath").getString(0);
	}

	@Test
	public void manageThemes() throws Exception {
		JSONObject theme = save("Blue theme");
		String btId = theme.getString("btId");
		File logo = new File(logo(theme));
		assertTrue(logo.exists());
		// Canonical files are compared so a temporary directory reached through a symbolic link
		// still matches.
		assertEquals(dir.getCanonicalFile(), logo.getParentFile().getCanonicalFile());
		byte[] preview = mvc.perform(get("/report/biTheme/previewLogo").param("logoPath", logo.getPath())).andReturn()
				.getResponse().getContentAsByteArray();
		// The mask drops the alpha byte that getRGB returns, leaving the red that png set.
		assertEquals(0xff0000, ImageIO.read(new ByteArrayInputStream(preview)).getRGB(0, 0) & 0xffffff);
		mvc.perform(get("/report/biTheme/toConfigTheme")).andExpect(view().name("report/bi/config_theme"));

		// a new logo replaces the old file
		mvc.perform(multipart("/report/biTheme/updateTheme").file(png("new.png", 0x00ff00)).param("btId", btId)
				.param("theme", "Green theme").param("themeJson", theme.getString("themeJson")).param("logoPath", logo.getPath()))
				.andExpect(jsonPath("$.code").value(1));
		// After the update the old logo file is gone, and the theme's first logo path points at a
		// new file that exists.
		JSONObject updated = JSONObject.parseObject(mvc.perform(get("/report/biTheme/queryTheme").param("btId", btId))
				.andReturn().getResponse().getContentAsString()).getJSONObject("data").getJSONObject("biTheme");
		assertEquals("Green theme", updated.getString("theme"));
		File newLogo = new File(logo(updated));
		assertFalse(logo.exists());
		assertTrue(newLogo.exists());

		mvc.perform(post("/report/biTheme/delTheme").param("btId", btId).param("logoPath", newLogo.getPath()))
				.andExpect(jsonPath("$.code").value(1));
		// Deleting a theme also removes its logo file, and the theme can no longer be fetched.
		assertFalse(newLogo.exists());
		mvc.perform(get("/report/biTheme/queryTheme").param("btId", btId)).andExpect(jsonPath("$.data.biTheme").doesNotExist());

		// only the types of report.logoType
		mvc.perform(multipart("/report/biTheme/saveTheme")
				.file(new MockMultipartFile("logo", "logo.bmp", "image/bmp", new byte[] { 1, 2 })).param("theme", "Bmp theme")
				.param("themeUrl", "default").param("themeJson", "{}"))
				.andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("不支持bmp文件格式上传"));
		// The rejected upload stores neither a theme nor a file: the filtered list is empty and
		// the logo directory holds nothing.
		mvc.perform(post("/report/biTheme/queryThemeList").param("pageNum", "1").param("pageSize", "10").param("theme", "Bmp theme"))
				.andExpect(jsonPath("$.data.pageInfo.total").value(0));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void useMyTheme() throws Exception {
		// Before the user picks a theme, the preview shows the default theme's name.
		mvc.perform(get("/report/biUserTheme/toTheme/preview/G1")).andExpect(view().name("report/bi/theme/default"))
				.andExpect(model().attribute("themeMap", Matchers.hasEntry("themeName", "默认主题")));
		JSONObject mine = save("My theme");
		JSONObject other = save("Other theme");
		mvc.perform(post("/report/biUserTheme/addUserTheme").param("btId", mine.getString("btId")))
				.andExpect(jsonPath("$.code").value(1));
		// After the user theme is added, the preview page carries that theme's name and the graph
		// page to load in the frame.
		mvc.perform(get("/report/biUserTheme/toTheme/preview/G1")).andExpect(view().name("report/bi/theme/default"))
				.andExpect(model().attribute("themeMap", Matchers.allOf(Matchers.hasEntry("themeName", "My theme"),
						Matchers.hasEntry("iframeInitUrl", "report/bi/graph/preview/G1"))));
		byte[] img = mvc.perform(get("/report/biUserTheme/getLogoImg")).andReturn().getResponse().getContentAsByteArray();
		// getLogoImg serves the bytes of the chosen theme's own logo file.
		assertArrayEquals(Files.readAllBytes(new File(logo(mine)).toPath()), img);

		mvc.perform(post("/report/biUserTheme/updateUserTheme").param("btId", other.getString("btId")))
				.andExpect(jsonPath("$.code").value(1));
		// url reports the themeUrl given when the theme was saved.
		mvc.perform(get("/report/biUserTheme/queryUserTheme")).andExpect(jsonPath("$.data.themeName").value("Other theme"))
				.andExpect(jsonPath("$.data.url").value("default"));

		// a theme's delete takes only its own logo, whatever paths the request names
		JSONObject third = save("Third theme");
		mvc.perform(post("/report/biTheme/delTheme").param("btId", third.getString("btId")).param("logoPath", logo(mine)))
				.andExpect(jsonPath("$.code").value(1));
		assertTrue(new File(logo(mine)).exists());

		// deleting the themes takes them from their users
		mvc.perform(post("/report/biTheme/delTheme").param("btId", mine.getString("btId") + "," + other.getString("btId"))
				.param("logoPath", logo(mine) + "," + logo(other))).andExpect(jsonPath("$.code").value(1));
		// Once the chosen theme is deleted, the user is shown the default theme again.
		mvc.perform(get("/report/biUserTheme/queryUserTheme")).andExpect(jsonPath("$.data.themeName").value("默认主题"));
		// The directory is empty, so the third theme's delete did remove its own logo even though
		// the request named another path.
		assertEquals(0, dir.list().length);
	}
}
