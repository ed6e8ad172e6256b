// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import static com.zalvilio.stub.StubServer.fail;
import static com.zalvilio.stub.StubServer.ok;
import static com.zalvilio.stub.StubServer.okMsg;
import static com.zalvilio.stub.Store.json;

/** /Phyexam/authorized/: sharing of the user's reports (SERVER.md §3.4). */
public class AuthApi {
	static void register(StubServer s) {
		s.postU("/Phyexam/authorized/queryAuthorizedInfo.do",
				r -> ok(json("authorize", r.user().optInt("authorize"))));
		s.postU("/Phyexam/authorized/authPhyexam.do", r -> {
			if (!r.p("type").matches("[012]"))
				return fail("授权类型无效");
			json(r.user(), "authorize", Integer.parseInt(r.p("type")));
			return okMsg("设置成功");
		});
	}
}
