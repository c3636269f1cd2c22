/*
 * Gives every web test a MockMvc built over the real web application, whose context the Spring
 * runner loads as a parent and child pair from the two Spring XML files. The test framework reuses
 * that context across test classes with the same configuration, so database rows and bean fields
 * persist from one test to the next.
 */
package com.renmefen.report.web;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program's own XML configuration, on the in-memory database that the build sets (jdbc.url).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:spring/spring-context.xml"),
		@ContextConfiguration("classpath:spring/spring-mvc.xml") })
public abstract class WebTestBase {

	// The child (MVC) context of the hierarchy, which also reaches the beans of the parent
	// context.
	@Autowired
	private WebApplicationContext context;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		// Rebuilt before each test, while the context and its data stay shared; JUnit runs this
		// method before any @Before method of a subclass.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}
}
