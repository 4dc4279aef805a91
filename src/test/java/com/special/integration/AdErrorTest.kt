/*
 * Checks how ad load errors are parsed and classified, and how load reports reach the server. The
 * tests expect parseAndMatch, AdErrorInfo.parse and parseReason to turn an error code and message
 * into details and codes, and AdErrorCodes to look codes up per source. Community is expected to
 * turn parsed errors and mediation managers into fail slots and post them to /api/adlog, and
 * logEcpmInfo to submit the ecpm to /api/submit. Reports are read back from the request bodies
 * recorded by AppTest's MockWebServer.
 */
package com.special.integration

import com.bytedance.sdk.openadsdk.mediation.manager.*
import com.google.gson.JsonParser
import com.special.integration.external.ad.*
import com.special.integration.external.ad.AdErrorSource.CSJ
import com.special.integration.external.ad.AdErrorSource.GROMORE
import com.special.integration.layer.alayer.main.MainActivity
import com.special.integration.layer.alayer.welcome.join.AdLoadFailSlot
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ad error classification and the ad load reports. */
@RunWith(RobolectricTestRunner::class)
class AdErrorTest : AppTest() {
    /**
     * One error detail in the shape the message JSON carries; its error_msg holds reason 112,
     * which the tests expect to become the code 20001_112.
     */
    private val detail = """{"adn_name":"gdt","mediation_rit":"409","ad_type":"splash","error_code":20001,"error_msg":"reason: 112"}"""

    @Test
    fun matchPriority() {
        // Returns the matched table entry as code/source, or null when nothing matched.
        fun hit(code: Int, msg: String = "") = AdErrorHandler.parseAndMatch(code, msg).matched?.let { "${it.code}/${it.source}" }
        // A detail carrying a reason wins over the outer code 20005 and over the earlier 40001
        // detail, even though 40001 is itself in the table.
        assertEquals("20001_112/CSJ", hit(20005, """[{"error_code":40001},$detail]"""))
        // A reason with no entry of its own (999) falls back to the detail's plain code 20001, not
        // to the outer 20005.
        assertEquals("20001/CSJ", hit(20005, """[{"error_code":20001,"error_msg":"reason: 999"}]"""))
        // 40042 is listed for both sources (see codeTable), and the GROMORE entry is taken.
        assertEquals("40042/GROMORE", hit(40042))
        assertEquals("40001/CSJ", hit(40001))
        // An unlisted code with a non-JSON message leaves the action UNKNOWN.
        assertEquals(AdErrorAction.UNKNOWN, AdErrorHandler.parseAndMatch(12345, "oops").appAction)
    }

    @Test
    fun parse() {
        // Blank text, plain text, cut-off JSON, an array of non-objects, and an array with one
        // non-numeric error_code all fail as a whole: the message is kept verbatim, with no
        // details and isParsed false.
        for (msg in listOf(" ", "no fill", "[{", "[1,2]", """[$detail,{"error_code":"abc"}]""")) {
            val info = AdErrorInfo.parse(7, msg)
            assertEquals(msg, info.errMsg)
            assertTrue(msg, info.details.isEmpty())
            assertFalse(info.isParsed)
        }
        // The leading space and the non-object items 1 and null are skipped, and JSON nulls read
        // as absent fields. This leaves 5 detail objects at indexes 0 to 4, with the full detail
        // at 3.
        val msg = """ [1,null,{"adn_name":"gdt","error_code":null,"error_msg":null},{"error_code":40041},{"error_code":20001},$detail,{"error_code":40041}]"""
        val info = AdErrorInfo.parse(20001, msg)
        assertEquals(msg, info.errMsg)
        assertTrue(info.isParsed)
        assertEquals(5, info.details.size)
        assertEquals(AdErrorDetail(adnName = "gdt"), info.details[0])
        // Fields in order: adn, rit, ad type, code, message, and the reason 112 taken from the
        // message.
        assertEquals(AdErrorDetail("gdt", "409", "splash", 20001, "reason: 112", 112), info.details[3])
        // errCodes starts with the outer code, then each detail's code, with _reason appended when
        // it has one; the repeated 20001 and 40041 are dropped.
        assertEquals(listOf("20001", "40041", "20001_112"), info.errCodes)
    }

    @Test
    fun parseReason() {
        // When several reasons appear, the first one is used.
        assertEquals(1, AdErrorInfo.parseReason("no fill, reason: 1, reason: 2"))
        // Case and the spaces around the colon are ignored, and a minus sign is kept.
        assertEquals(-3, AdErrorInfo.parseReason("REASON : -3"))
        // A number beyond the Int range gives null rather than overflowing.
        assertNull(AdErrorInfo.parseReason("reason: 99999999999"))
        assertNull(AdErrorInfo.parseReason("no fill"))
        assertNull(AdErrorInfo.parseReason(null))
    }

    @Test
    fun codeTable() {
        // Lookups match the whole string for one source: no trimming, no folding of leading zeros,
        // and a code listed only under CSJ is not found under GROMORE.
        assertEquals(AdErrorAction.REPORT_ONLY, AdErrorCodes.find("20001", CSJ)!!.appAction)
        assertNull(AdErrorCodes.find(" 20001", CSJ))
        assertNull(AdErrorCodes.find("020001", CSJ))
        assertNull(AdErrorCodes.find("20001", GROMORE))
        assertEquals(listOf(GROMORE, CSJ), AdErrorCodes.findAll("40042").map { it.source })
        assertTrue(AdErrorCodes.findAll("99").isEmpty())
        val all = AdErrorCodes.getALL()
        // The table holds 101 entries, with six-digit and three-digit codes alongside the
        // five-digit ones.
        assertEquals(101, all.size)
        assertTrue(listOf("20005", "840043", "612").all { c -> all.any { it.code == c } })
    }

    @Test
    fun slotsAndCodes() {
        fun slot(adn: String?, msg: String?) = AdLoadFailSlot(adn, null, null, 1, msg)
        // The outer code 40001 comes first. Then each slot adds adn_reason, or adn alone when
        // there is no reason, and "null" when adn is missing. The third slot reads the same as the
        // first once the reason's case is ignored, so it is dropped.
        assertEquals(listOf("40001", "gdt_123", "null", "ks"),
            Community.buildErrorCodes(40001, listOf(slot("gdt", "reason: 123"), slot(null, "x"), slot("gdt", "Reason: 123"), slot("ks", null))))
        // An outer code of 0 is left out, and an empty message gives the adn alone.
        assertEquals(listOf("ks"), Community.buildErrorCodes(0, listOf(slot("ks", ""))))
        val long = "m".repeat(250)
        // Messages longer than 180 characters are cut to their first 180.
        val cut = long.take(180)
        val info = AdErrorInfo.parse(20005, """[$detail,{"adn_name":"ks","error_msg":"$long"}]""")
        // A detail without error_code takes the outer code 20005, and its rit and ad type stay
        // null.
        assertEquals(listOf(AdLoadFailSlot("gdt", "409", "splash", 20001, "reason: 112"), AdLoadFailSlot("ks", null, null, 20005, cut)),
            Community.toLoadFailSlots(info))
        // With nothing parsable, one slot is built from the outer code and the cut message.
        assertEquals(listOf(AdLoadFailSlot(null, null, null, 7, cut)), Community.toLoadFailSlots(AdErrorInfo.parse(7, long)))
        assertNull(Community.truncateMessage(null))
        assertEquals("", Community.truncateMessage(""))
        // Null inputs are described as the text null.
        assertEquals("null", Community.describeEcpm(null))
        assertEquals("null", Community.describeLoadInfo(null))
    }

    @Test
    fun reportsReachServer() {
        // The second load info has no code or message, so its slot reports err_code 0 and has no
        // err_msg.
        val manager = MediationBaseManager(
            adLoadInfo = listOf(MediationAdLoadInfo("gdt", "409", "splash", 20001, "reason: 112"), MediationAdLoadInfo("pangle", "887", "splash")),
            showEcpm = MediationAdEcpmInfo(sdkName = "pangle", slotId = "887", ecpm = "1250.00", reqBiddingType = 1, requestId = "r1"))
        // These calls pass a null context and send nothing, so only the two calls below reach
        // /api/adlog, as the count of 2 checks.
        Community.reportLoadFail(null, "p", EcpmType.Splash, "c", AdErrorInfo.parse(1, ""))
        Community.reportLoadShow(null, "p", EcpmType.Splash, "c", manager)
        Community.reportLoadFail(app, "p", EcpmType.Banner, "fail", AdErrorHandler.handle(20005, "[$detail]"))
        Community.reportLoadShow(app, "p", EcpmType.Reward, "show", manager)
        // Reports arrive asynchronously, so the test polls until both bodies are in.
        waitFor { bodies("/api/adlog").size >= 2 }
        val logs = bodies("/api/adlog").map { JsonParser.parseString(it).asJsonObject }
        assertEquals(2, logs.size)
        val gdt = """{"adn":"gdt","rit":"409","ad_type":"splash","err_code":20001,"err_msg":"reason: 112"}"""
        // In the show report the outer code is 0, so err_codes holds only slot codes, and
        // fail_count counts every load info, including the one without an error.
        val expected = mapOf(
            "fail" to """{"stage":"fail","page_name":"InteApplication","path":"p","ecpm_type":"Banner","ad_code":"fail",
                "fail_count":1,"fail_slots":[$gdt],"err_code":20005,"err_codes":["20005","20001_112"]}""",
            "show" to """{"stage":"show","page_name":"InteApplication","path":"p","ecpm_type":"Reward","ad_code":"show",
                "fail_count":2,"fail_slots":[$gdt,{"adn":"pangle","rit":"887","ad_type":"splash","err_code":0}],
                "show_sdk":"pangle","show_slot_id":"887","show_ecpm":"1250.00","show_bid_type":1,"show_request_id":"r1",
                "err_code":0,"err_codes":["gdt_112","pangle"]}""")
        for (log in logs) {
            // Header and timestamp differ on each run, so they are removed before whole objects
            // are compared.
            log.remove("aheader")
            log.remove("timestamp")
            assertEquals(JsonParser.parseString(expected[log["stage"].asString]), log)
        }
    }

    @Test
    fun logEcpmInfo() {
        launch(MainActivity::class.java)
        val path = "/Irp/Alayer/Main"
        try {
            // The first usable ecpm, 310.5, is stored in Community.ecpm, and later calls with a
            // missing or empty ecpm reuse it.
            assertEquals("s1(代码位)/310.5", Community.logEcpmInfo(path, MediationAdEcpmInfo(slotId = "s1", ecpm = "310.5"), EcpmType.Banner))
            assertEquals("s2(代码位)/310.5", Community.logEcpmInfo(path, MediationAdEcpmInfo(slotId = "s2"), EcpmType.Reward))
            assertEquals("s3(代码位)/310.5", Community.logEcpmInfo(path, MediationAdEcpmInfo(slotId = "s3", ecpm = ""), EcpmType.Reward))
            assertEquals("310.5", Community.ecpm)
            waitFor { bodies("/api/submit").isNotEmpty() }
            // The three calls send only one submit, and it carries the first call's type, Banner.
            val submit = JSONObject(bodies("/api/submit").single())
            assertEquals("310.5", submit.getString("ecpm"))
            assertEquals("Banner", submit.getString("ecpmType"))
        } finally {
            // Community.ecpm is shared static state, so it is put back to 0.0 for the tests that
            // follow.
            Community.ecpm = "0.0"
        }
    }
}
