/*
 * Tests for the DataParser from DataParserFactory. They read single values, parse an answer
 * envelope and then its data into a list, parse nested generic types, write request bodies, and
 * parse asynchronously. ANSWER is shared by the first two tests. Its data array holds one full
 * person and one with only an id. The async test keeps the callback's result and thread in
 * AtomicReferences. It waits for the result, then checks which thread ran the callback.
 */
package com.hk1949.baselib.dataparse;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The parser the requesters read every answer with: values, objects (the envelope whose data is
 * parsed again), lists, generic types and the asynchronous path.
 */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    /**
     * A success envelope with a token. The second person has only personIdNo, so its other fields
     * take Person's defaults.
     */
    private static final String ANSWER = "{\"result\":\"success\",\"message\":\"\",\"token\":\"t1\","
            + "\"data\":[{\"personIdNo\":7,\"personName\":\"张三\",\"height\":170},{\"personIdNo\":8}]}";

    private final DataParser parser = DataParserFactory.getDataParser();

    @Test
    public void valuesComeAsTextOrTypedAndMissingAsNull() {
        assertEquals("success", parser.getValue(ANSWER, "result", String.class));
        // A value that is an array comes back as its JSON text, not parsed.
        assertTrue(parser.getValue(ANSWER, "data", String.class).startsWith("[{\"personIdNo\":7"));
        assertEquals(Double.valueOf(2.5), parser.getValue("{\"v\":2.5}", "v", Double.class));
        // A missing key gives null. So does input that is not JSON at all, as the next line shows.
        assertNull(parser.getValue(ANSWER, "errorcode", String.class));
        assertNull(parser.getValue("<html>", "result", String.class));
    }

    @Test
    public void envelopeDataIsParsedAgainIntoAList() {
        // The envelope is parsed first. Its data is then handed to parseList as a second, separate
        // step.
        BusinessResponse response = parser.parseObject(ANSWER, BusinessResponse.class);
        assertTrue(response.success());
        assertEquals("t1", response.getToken());
        List<Person> persons = parser.parseList(response.getData(), Person.class);
        assertEquals(2, persons.size());
        assertEquals("张三", persons.get(0).getPersonName());
        assertEquals(170, persons.get(0).getHeight());
        assertEquals(8, persons.get(1).getPersonIdNo());
        // JSON that is not an array gives null, not an empty list.
        assertNull(parser.parseList("{}", Person.class));
    }

    @Test
    public void genericTypesKeepTheirArguments() {
        String page = "{\"result\":\"success\",\"data\":{\"totalRecord\":3,\"objectList\":[{\"personIdNo\":9}]}}";
        // The empty braces make an anonymous subclass of GenericTypeWrapper. The test expects
        // getType to carry the nested Pager and Person arguments, so the page and its list are
        // typed.
        GenericBusinessResponse<Pager<Person>> response = parser.parseObject(page,
                new GenericTypeWrapper<GenericBusinessResponse<Pager<Person>>>() {
                }.getType());
        assertEquals(3, response.getData().getTotalRecord());
        assertEquals(9, response.getData().getObjectList().get(0).getPersonIdNo());
    }

    @Test
    public void requestBodiesAreWrittenAsJson() {
        Map<String, Object> params = new HashMap<>();
        params.put("personIdNo", 7);
        // A map is written as compact JSON with no spaces.
        assertEquals("{\"personIdNo\":7}", parser.toDataStr(params));
        Person person = new Person();
        person.setPersonName("李四");
        // The round trip checks that toDataStr and parseObject agree on Person's fields.
        assertEquals("李四", parser.parseObject(parser.toDataStr(person), Person.class).getPersonName());
    }

    @Test
    public void asyncParseAnswersOnTheMainThread() {
        // The callback runs later, so the result and the thread it ran on are kept in references
        // the test reads after waiting.
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        parser.asyncParseObject("{\"result\":\"fail\",\"message\":\"无权限\"}",
                new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object data) {
                        thread.set(Thread.currentThread());
                        result.set(data);
                    }
                });
        // Waits until the callback has stored a result, so the asserts below don't run before
        // parsing ends.
        VolleyWait.until(() -> result.get() != null);
        // The callback must run on the test's own thread, which under Robolectric is the main
        // thread.
        assertEquals(Thread.currentThread(), thread.get());
        // A "fail" envelope still arrives through the success callback, with its message parsed.
        assertEquals("无权限", ((GenericBusinessResponse<?>) result.get()).getMessage());
    }
}
