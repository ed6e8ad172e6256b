# 由 R.java 写 public.xml: 只固定 res 里有的资源; R.id 全部声明 (属性 enum 已生成的除外)
# 第一个输入: "类型 名字" 列表 (res 里定义的), 第二个: R.java
FNR == NR { key = $1 " " $2; gsub(/\./, "_", key); defined[key] = $2; if ($1 == "enum") enums[$2] = 1; next }
/public static final class / { type = $5; next }
/public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
	name = $5; value = $7; sub(/;/, "", value)
	if (type == "styleable") next
	hex = sprintf("0x%08x", value)
	if (type == "id") {
		if (!(name in enums)) items = items "\t<item type=\"id\" name=\"" name "\"/>\n"
		out = out "\t<public type=\"id\" name=\"" name "\" id=\"" hex "\"/>\n"
	} else if ((type " " name) in defined) {
		out = out "\t<public type=\"" type "\" name=\"" defined[type " " name] "\" id=\"" hex "\"/>\n"
	}
}
END { printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s%s</resources>\n", items, out }
