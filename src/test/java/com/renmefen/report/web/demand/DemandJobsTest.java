/*
 * Drives the requirement-document and analysis endpoints end to end with MockMvc, then checks the
 * stored records through the list and query endpoints and the stored files on disk. Before each
 * test, reflection points the services' file directories into a JUnit temporary folder, and
 * afterwards the saved values are written back, so the tests never write to the configured
 * directories. The helpers build the multipart form, unwrap the data object of a successful reply,
 * read one record, find a document by name in the list and compare a download with the expected
 * text.
 */
package com.renmefen.report.web.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.demand.service.AnalysisService;
import com.renmefen.report.web.demand.service.DemandService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Requirement documents and their analyses, with their files in a temporary folder. */
public class DemandJobsTest extends WebTestBase {

	/**
	 * A new folder is made for each test and deleted after it; its root holds the demand and
	 * analysis directories set in useTemporaryFolder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Autowired
	private DemandService demandService;

	@Autowired
	private AnalysisService analysisService;

	/**
	 * Holds the demand service's original demandFilePath, demandAnalysisFilePath and fileMaxSize,
	 * in that order, for restore to put back.
	 */
	private Object[] saved;

	@Before
	public void useTemporaryFolder() {
		// AopTestUtils unwraps any Spring proxy, so the reflection reads and writes the fields of
		// the real bean and not of a proxy class.
		Object demand = AopTestUtils.getTargetObject(demandService);
		Object analysis = AopTestUtils.getTargetObject(analysisService);
		// fileMaxSize is saved even though it is not changed here, because
		// refusedChangesKeepNothing lowers it and later tests would otherwise run with the lowered
		// limit.
		saved = new Object[] { ReflectionTestUtils.getField(demand, "demandFilePath"),
				ReflectionTestUtils.getField(demand, "demandAnalysisFilePath"),
				ReflectionTestUtils.getField(demand, "fileMaxSize") };
		String root = folder.getRoot().getAbsolutePath();
		ReflectionTestUtils.setField(demand, "demandFilePath", root + "/demand");
		ReflectionTestUtils.setField(demand, "demandAnalysisFilePath", root + "/analysis");
		// The analysis service holds its own copy of the analysis directory, and it is set to the
		// same place as the demand service's copy.
		ReflectionTestUtils.setField(analysis, "demandAnalysisFilePath", root + "/analysis");
	}

	@After
	public void restore() {
		Object demand = AopTestUtils.getTargetObject(demandService);
		ReflectionTestUtils.setField(demand, "demandFilePath", saved[0]);
		ReflectionTestUtils.setField(demand, "demandAnalysisFilePath", saved[1]);
		ReflectionTestUtils.setField(demand, "fileMaxSize", saved[2]);
		// The analysis service gets back the demand service's recorded analysis path, since that
		// is the only one saved.
		ReflectionTestUtils.setField((Object) AopTestUtils.getTargetObject(analysisService), "demandAnalysisFilePath", saved[1]);
	}

	/** A multipart request of the form; an empty content sends an empty file part (no new file). */
	private MockHttpServletRequestBuilder form(String url, String fileName, String content) {
		// The part is always named uploadFile and the file parameter always carries fileName, so
		// only the part's own original file name tells whether any content was sent.
		return multipart(url)
				.file(new MockMultipartFile("uploadFile", content.isEmpty() ? "" : fileName, "text/plain", content.getBytes()))
				.param("file", fileName);
	}

	private JSONObject data(MockHttpServletRequestBuilder request) throws Exception {
		// Fails the test unless code is 1, then returns the reply's data object, from which
		// callers read the new record's dId or daId.
		return JSONObject.parseObject(mvc.perform(request).andExpect(jsonPath("$.code").value(1)).andReturn()
				.getResponse().getContentAsString()).getJSONObject("data");
	}

	private JSONObject query(String url, String key, String id) throws Exception {
		// Unlike data, this makes no code check; the record sits under data.result, so a reply
		// without data or result ends in a NullPointerException.
		return JSONObject.parseObject(mvc.perform(post(url).param(key, id)).andReturn().getResponse()
				.getContentAsString()).getJSONObject("data").getJSONObject("result");
	}

	/** The current document named name in the list, or null. */
	private JSONObject listed(String name) throws Exception {
		// Asks for page 1 with a page size of 1000, so every document these tests create fits on
		// the one page searched.
		JSONArray list = JSONObject.parseObject(mvc.perform(post("/report/demand/queryDemandList")
				.param("jsonObj", "{\"pageNum\":1,\"pageSize\":1000}")).andReturn().getResponse().getContentAsString())
				.getJSONObject("data").getJSONObject("pageInfo").getJSONArray("list");
		for (int i = 0; i < list.size(); i++) {
			// The first entry with the name wins; after a new version this must be the new record,
			// which manageDocuments asserts.
			if (name.equals(list.getJSONObject(i).getString("demandName"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private void download(JSONObject doc, String content) throws Exception {
		// Downloads by the stored path and name that the record reports, and compares the whole
		// response body with the expected text.
		mvc.perform(get("/report/demand/downLoadFile").param("filePath", doc.getString("filePath"))
				.param("fileName", doc.getString("fileName"))).andExpect(content().string(content));
	}

	@Test
	public void manageDocuments() throws Exception {
		// DocA's first-version dId, which is later expected as the only entry in its replacement's
		// history.
		String a = data(form("/report/demand/addDemand", "a.txt", "first").param("demandName", "DocA")
				.param("demandTitle", "Loans")).getString("dId");
		data(form("/report/demand/addDemand", "b.docx", "second").param("demandName", "DocB"));
		JSONObject docA = listed("DocA");
		assertEquals("a.txt", docA.getString("fileName"));
		// A freshly added document comes back with isShowMenu true.
		assertTrue(docA.getBoolean("isShowMenu"));
		download(docA, "first");
		download(listed("DocB"), "second");

		// a new version replaces DocA in the list; the old one is in the history of the new
		String a2 = data(form("/report/demand/newVersionDemand", "a2.txt", "first v2").param("dId", a)
				.param("status", "0").param("demandName", "DocA").param("demandTitle", "Loans")).getString("dId");
		// Looking up the name now finds the new version's dId, so the first version has left the
		// current list.
		JSONObject docA2 = listed("DocA");
		assertEquals(a2, docA2.getString("dId"));
		download(docA2, "first v2");
		// contains matches the whole list in order, so the history of a2 must hold exactly one
		// record, the first version a.
		mvc.perform(post("/report/demand/queryHistoryDemand").param("jsonObj",
				"{\"pageNum\":1,\"pageSize\":10,\"dId\":\"" + a2 + "\"}"))
				.andExpect(jsonPath("$.data.pageInfo.list[*].dId").value(org.hamcrest.Matchers.contains(a)));

		// editing without a new file keeps the file
		data(form("/report/demand/updateDemand", "a2.txt", "").param("dId", a2).param("demandName", "DocA")
				.param("demandTitle", "Deposits").param("filePath", docA2.getString("filePath")));
		// The upload was empty and the old filePath was passed, so the title changes while the
		// download still returns the v2 content.
		JSONObject edited = query("/report/demand/queryDemand", "dId", a2);
		assertEquals("Deposits", edited.getString("demandTitle"));
		download(edited, "first v2");

		// editing with a new file that replaces the marked old one
		data(form("/report/demand/updateDemand", "a3.txt", "first v3").param("dId", a2).param("demandName", "DocA")
				.param("filePath", docA2.getString("filePath")).param("del", "1").param("delFilePath", docA2.getString("filePath")));
		// With del=1 and delFilePath set, the old file must be gone from disk, and the record now
		// serves the v3 content.
		edited = query("/report/demand/queryDemand", "dId", a2);
		download(edited, "first v3");
		assertFalse(new File(docA2.getString("filePath")).exists());

		// Status 2, with analysisLen 0 and an empty path array, deletes a document that has no
		// analyses; afterwards DocA is missing from the list and its file is removed.
		mvc.perform(post("/report/demand/delDemand").param("dId", a2).param("status", "2")
				.param("filePath", edited.getString("filePath")).param("analysisLen", "0").param("atFilePathArr", "[]"))
				.andExpect(jsonPath("$.code").value(1));
		assertNull(listed("DocA"));
		assertFalse(new File(edited.getString("filePath")).exists());
	}

	@Test
	public void manageAnalyses() throws Exception {
		String d = data(form("/report/demand/addDemand", "d.txt", "doc").param("demandName", "DocC")).getString("dId");
		// Adding an analysis returns its daId inside data, and the parent document's list entry
		// carries the same daId in demandAnalysisList.
		JSONObject added = data(form("/report/analysis/addAnalysis", "an.txt", "analysis").param("dId", d)
				.param("demandAnalysisName", "AnC"));
		String an = added.getString("daId");
		assertEquals(an, listed("DocC").getJSONArray("demandAnalysisList").getJSONObject(0).getString("daId"));
		download(query("/report/analysis/queryAnalysis", "daId", an), "analysis");

		// A new analysis version passes its predecessor's daId and status 0, in the same way as
		// the document version in manageDocuments.
		String an2 = data(form("/report/analysis/newVersionAnalysis", "an2.txt", "analysis v2").param("daId", an)
				.param("status", "0").param("demandAnalysisName", "AnC")).getString("daId");
		// Unlike queryHistoryDemand, this endpoint takes daId and the paging as separate
		// parameters rather than inside a jsonObj string.
		mvc.perform(post("/report/analysis/queryHistoryAnalysis").param("daId", an2).param("pageNum", "1")
				.param("pageSize", "10")).andExpect(jsonPath("$.data.pageInfo.list[*].daId")
						.value(org.hamcrest.Matchers.contains(an)));
		JSONObject current = listed("DocC").getJSONArray("demandAnalysisList").getJSONObject(0);
		assertEquals(an2, current.getString("daId"));

		// editing without a new file keeps the stored file
		data(form("/report/analysis/updateAnalysis", "an2.txt", "").param("daId", an2)
				.param("demandAnalysisTitle", "Risks").param("filePath", current.getString("filePath")));
		JSONObject edited = query("/report/analysis/queryAnalysis", "daId", an2);
		assertEquals("Risks", edited.getString("demandAnalysisTitle"));
		download(edited, "analysis v2");

		// Deleting with status 2 leaves the document with an empty analysis list and removes the
		// stored file.
		mvc.perform(post("/report/analysis/delAnalys").param("daId", an2).param("status", "2")
				.param("filePath", edited.getString("filePath"))).andExpect(jsonPath("$.code").value(1));
		assertTrue(listed("DocC").getJSONArray("demandAnalysisList").isEmpty());
		assertFalse(new File(edited.getString("filePath")).exists());
	}

	@Test
	public void refusedChangesKeepNothing() throws Exception {
		// fileMaxSize is a String field; setting it to "5" makes the eight bytes of "too long" get
		// refused with code 0 and the size message. The @After method restores the original value.
		ReflectionTestUtils.setField((Object) AopTestUtils.getTargetObject(demandService), "fileMaxSize", "5");
		mvc.perform(form("/report/demand/addDemand", "big.txt", "too long").param("demandName", "DocBig"))
				.andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("文件过大，必须小于50M"));
		assertNull(listed("DocBig"));
		// A .pdf name is refused by its type even though the content is small; neither refused add
		// leaves a record in the list.
		mvc.perform(form("/report/demand/addDemand", "x.pdf", "pdf").param("demandName", "DocPdf"))
				.andExpect(jsonPath("$.msg").value("拒绝pdf格式文件上传"));
		assertNull(listed("DocPdf"));

		// a delete that finds fewer analyses than the page showed is refused and the document stays
		String d = data(form("/report/demand/addDemand", "k.txt", "keep").param("demandName", "DocKeep")).getString("dId");
		// The request claims one analysis while the document has none, and the failure message
		// comes back; the download that follows proves the file survived.
		mvc.perform(post("/report/demand/delDemand").param("dId", d).param("status", "2")
				.param("filePath", listed("DocKeep").getString("filePath")).param("analysisLen", "1")
				.param("atFilePathArr", "[]")).andExpect(jsonPath("$.msg").value("删除需求失败！"));
		download(listed("DocKeep"), "keep");
	}

	@Test
	public void analysesFollowTheDocumentAndGoWithIt() throws Exception {
		String d = data(form("/report/demand/addDemand", "e.txt", "doc").param("demandName", "DocE")).getString("dId");
		String an = data(form("/report/analysis/addAnalysis", "ae.txt", "analysis").param("dId", d)
				.param("demandAnalysisName", "AnE")).getString("daId");
		// The analysis was added to the first version d, and the document listed after the new
		// version d2 still carries it.
		String d2 = data(form("/report/demand/newVersionDemand", "e2.txt", "doc v2").param("dId", d)
				.param("status", "0").param("demandName", "DocE")).getString("dId");
		JSONObject doc = listed("DocE");
		JSONObject analysis = doc.getJSONArray("demandAnalysisList").getJSONObject(0);
		assertEquals(an, analysis.getString("daId"));

		// Deleting d2 with analysisLen 1 and the analysis file in atFilePathArr also sets the
		// analysis to status 2 and removes its file; the analysis record itself can still be
		// queried.
		mvc.perform(post("/report/demand/delDemand").param("dId", d2).param("status", "2")
				.param("filePath", doc.getString("filePath")).param("analysisLen", "1")
				.param("atFilePathArr", "[\"" + analysis.getString("filePath") + "\"]"))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("2", query("/report/analysis/queryAnalysis", "daId", an).getString("status"));
		assertFalse(new File(analysis.getString("filePath")).exists());
	}
}
