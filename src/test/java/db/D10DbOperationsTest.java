package db;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * JUnit 4 class; setUp and tearDown run around each test.
 */
public class D10DbOperationsTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testAddD10() {
		Assert.fail("Not yet implemented");
	}

}
