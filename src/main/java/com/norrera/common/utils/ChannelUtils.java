package com.norrera.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norrera.R;

public class ChannelUtils {
	/**
	 * The position in this array is the key into CHANNEL_IDS, so both arrays must keep the same
	 * order and length. Matching uses exact, case-sensitive equals.
	 */
	public static final String[] CHANNEL_NAMES = { "appchina", "baoruan", "wangyiweibo", "360liulanqi", "lexun", "huajun",
		"tongbu", "suning", "haixin", "aliyun", "amazon", "feifan", "sougoumarket", "weixinguangdiantong", "taobaozhushou", "baifen1", "baifen2",
		"baifen3", "baifen4", "baifen5", "baifen6", "baifen7", "baifen8", "baifen9", "baifen10", "youmi1", "youmi2", "youmi3",
		"youmi4", "youmi5", "youmi6", "youmi7", "youmi8", "youmi9", "youmi10", "weiju", "daoyoudao1", "daoyoudao2", "daoyoudao3",
		"wanpu1", "wanpu2", "wanpu3", "wanpu4", "wanpu5", "wanpu6", "wanpu7", "wanpu8", "wanpu9", "wanpu10", "jiashi1",
		"jiashi2", "jiashi3", "jiashi4", "jiashi5", "duomeng1", "duomeng2", "duomeng3", "duomeng4", "duomeng5", "duomeng6",
		"duomeng7", "duomeng8", "duomeng9", "duomeng10", "nduo", "wandoujia", "mm", "mumayi", "anzhi", "3g", "_360", "youyi",
		"tencent", "wangyi", "jifeng", "souhu", "10mao", "android", "meizu", "liqu", "maolai" ,"baidu" ,"weixin" ,"zhifubao" ,"mshangpin","kexin","feiliu","lianxiang","huaweizhihuyun","coolpad","aolai","xiaomi","sanxing","sina","shangpin","jingli","oppo","weibo","wostore" ,"uc" ,"sougou","jiuyao","ShangPinTest","huawei101","toutiao_shangpin","toutiao_ts","vivo","hm_oblue_001" 
    };
	// 与 CHANNEL_NAMES 按下标一一对应
	public static final String[] CHANNEL_IDS = {/*appchina*/"9",/*baoruan 宝软*/"64",/*wangyiweibo 网易微博*/"71", /*360liulanqi 360浏览器*/"72",/*lexun 乐讯*/"73",/* huajun 华军*/"74",
		/*tongbu 同步助手*/"75",/*suning 苏宁*/"76",/*haixin海信*/"77",/*aliyun 阿里云*/"78",/*amazon 亚马逊*/"79",/*feifan 飞凡*/"80",
		/*sougoumarket 搜狗*/"81",/*weixinguangdiantong 微信广点通*/"87",/*taobaozhushou 淘宝助手*/"89",/* baifen1 百分 1*/"58001", /* baifen2 百分 2*/"58002", /* baifen3 百分 3*/"58003", /* baifen4 百分 4*/"58004",
		/* baifen5 百分 5*/"58005", /* baifen6 百分 6*/"58006", /* baifen7 百分 7*/"58007", /* baifen8 百分 8*/"58008", /* baifen9 百分 9*/"58009",/* baifen10 百分 10*/"58010",
		/*youmi1 有米 1*/"55001", /*youmi2 有米 2*/"55002", /*youmi3 有米 3*/"55003", /*youmi4 有米 4*/"55004",
		/*youmi5 有米 5*/"55005", /*youmi6 有米 6*/"55006", /*youmi7 有米 7*/"55007", /*youmi8 有米 8*/"55008",
		/*youmi9 有米 9*/"55009", /*youmi10 有米 10*/"55010",/*weiju*/"65",/*daoyoudao 1*/"660001", /*daoyoudao 2*/"660002",/*daoyoudao 3*/"660003",
		/*wanpu 1*/"57001", /*wanpu 2*/"57002", /*wanpu 3*/"57003", /*wanpu 4*/"57004",
		/*wanpu 5*/"57005", /*wanpu 6*/"57006", /*wanpu 7*/"57007", /*wanpu 8*/"57008",
		/*wanpu 9*/"57009", /*wanpu 10*/"57010",/*jiashi1*/"670001", /*jiashi2*/"670002", 
		/*jiashi3*/"670003", /*jiashi4*/"670004", 
		/*jiashi5*/"670005", /*duomeng 多盟 1*/"57001", /*duomeng 多盟 2*/"57002", /*duomeng 多盟 3*/"57003", /*duomeng 多盟 4*/"57004",
		/*duomeng 多盟 5*/"57005", /*duomeng 多盟 6*/"57006", /*duomeng 多盟 7*/"57007", /*duomeng 多盟 8*/"57008",
		/*duomeng 多盟 9*/"57009", /*duomeng 多盟 10*/"57010", 
		/*nduo N多 */"10", /*wandoujia 豌豆荚*/"12",
		/* mm*/"13", /* mumayi 木蚂蚁*/"14", /*anzhi 安智*/"15", /* 3g*/"16",
		/* 360*/"18", /*youyi*/"19", /*tencent*/"20", /*wangyi 网易*/"22",
		/* jifeng*/"23",  /*souhu 搜狐*/"24",  /*10mao*/"26", /*android 安卓*/"27",
		/*meizu 魅族*/"28", /* liqu 历趣*/"29",  /* maolai*/"3", /*baidu 百度*/"33",
		/*weixin 微信*/"36", /* zhifubao 支付宝*/"37", /*mshangpin*/"4",/*kexin*/"40",/*feiliu 飞流*/"43",
		/*lianxiang 联想*/"45",/*huaweizhihuyun 华为智慧云*/"47",/* coolpad 酷派*/"48",/*aolai*/"5",/*xiaomi 小米*/"50",
		/*sanxing 三星*/"51",/*sina 新浪*/"52",/*shangpin*/"6",/*jingli*/"620001",/*oppo*/"630001",/*weibo*/"61",/* wostore*/"69", /*uc*/"68", /*sougou*/"70", /*jiuyao*/"7", /*ShangPinTest*/"123456789"
		,/*huawei101*/"101",/*toutiao_shangpin*/"102",/*toutiao_ts*/"103", /*vivo*/"10001",/*hm_oblue_001*/"2001",
	};

	// 获取渠道名
	public static String getChannelName(Context ctx) {
		// This value is returned when reading the metadata throws. If UMENG_CHANNEL is simply
		// absent, getString yields null instead.
		String channelName="shangpin";
		try {
			ApplicationInfo ai = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			channelName = ai.metaData.getString("UMENG_CHANNEL");

		} catch (Exception e) {
		}
		return channelName;

	}

	// 根据渠道名获取渠道号
	public static String getChannelIdByChannelName(Context ctx) {
		// When isOpenAdmaster is true, the id comes from the channelId string resource and the
		// name table is not consulted.
		boolean isOpenAdMaster = ctx.getResources().getBoolean(R.bool.isOpenAdmaster);
		if(!isOpenAdMaster){
			String channelName = getChannelName(ctx);
			// Stays -1 when nothing matches, so an unknown or null channel name returns an empty
			// string rather than an id.
			int idx = -1;// 获取是第几个渠道
			for (int i = 0; i < CHANNEL_NAMES.length; i++) {
				if (CHANNEL_NAMES[i].equals(channelName)) {
					idx = i;
					break;
				}
			}
			// The first match wins, e.g. "wandoujia" returns "12".
			return idx != -1 ? CHANNEL_IDS[idx] : "";
		}else{
			return ctx.getResources().getString(R.string.channelId);
		}
	}
}
