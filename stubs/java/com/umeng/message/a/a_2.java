// Stand-in for Umeng's remote message: B its extras, h its id, and the text its notification shows.
package com.umeng.message.a;

import java.util.Map;

public class a_2 {
    public Map<String, String> B;
    public String h;
    public String title;
    public String text;
}
