// Stand-in for the QQ wallet open-pay SDK under obfuscated names (not served): a_2 = IOpenApi
// {a() isMobileQQInstalled, a(String) isMobileQQSupportApi, a(payApi) execApi}.
package com.a.a.a.a;

public interface a_2 {
    boolean a();

    boolean a(String api);

    boolean a(com.a.a.a.b.b.a_2 payApi);
}
