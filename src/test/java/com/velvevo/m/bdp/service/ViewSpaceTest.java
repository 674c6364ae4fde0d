/*
 * Checks the viewspace service of the test server from ServerTestBase: its default action
 * summarises a space, the Ref action lists links that cross the space's border, and an unknown
 * workspace answers 403.
 */
package com.velvevo.m.bdp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvevo.i.ihmcms.ServerTestBase;

import org.junit.jupiter.api.Test;

class ViewSpaceTest extends ServerTestBase {

  @Test
  void resumeCountsItemsAndSubSpaces() throws Exception {
    // The fixture workspace w is expected to hold three items and one sub-space in s1.
    assertEquals("<resume wsp=\"w\" space=\"s1\" items=\"3\" spaces=\"1\"/>", http("GET", "/service/viewspace?param=w/s1").body().trim());
  }

  @Test
  void refListsPointersAndPointedsOutsideTheSpace() throws Exception {
    // s3/f.xml points twice into s1, yet /s3/f.xml is expected once among the pointers.
    write("s3/f.xml", "<doc " + NS + "><x sc:refUri=\"/s1/b.xml\"/><x sc:refUri=\"/s1/a.xml\"/></doc>");
    assertEquals("<ref wsp=\"w\" space=\"s1\">\n  <pointer uri=\"/s2/c.xml\"/>\n  <pointer uri=\"/s2/m.pack\"/>\n  <pointer uri=\"/s3/f.xml\"/>\n  <pointed uri=\"/s2/c.xml\"/>\n</ref>",
        http("GET", "/service/viewspace?cdaction=Ref&param=w/s1").body().trim());
  }

  @Test
  void unknownWorkspaceAnswersTheErrorPage() throws Exception {
    assertEquals(403, http("GET", "/service/viewspace?cdaction=Ref&param=nows/s1").statusCode());
  }
}
