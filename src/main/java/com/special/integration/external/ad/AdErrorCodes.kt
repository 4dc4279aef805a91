/*
 * Holds a fixed, in-memory table of ad SDK error codes for the GROMORE and CSJ sources and answers
 * lookups against it. Each row pairs a code string and a source with a Chinese description, a
 * Chinese handling suggestion and an AdErrorAction that tells the app how to react, such as
 * retrying later, recreating the ad object or checking configuration. The three row lists are
 * joined into one list when the object is first accessed. Two maps are then built from that list,
 * one keyed by code and source together, one grouping rows by code alone. Lookups only read these
 * structures, so callers need no setup and no particular call order.
 */
package com.special.integration.external.ad

/**
 * Because this is a Kotlin object, the lists and both maps are built once on first access and
 * shared by every caller, and nothing in it is changed after that. Codes are kept as strings. That
 * lets negative values such as "-8" and composite keys such as "20001_106" sit in the same table
 * as plain numbers. All matching is exact string equality.
 */
object AdErrorCodes {

    /**
     * Builds an AdErrorCodeEntry from its five arguments in the same positional order, so each
     * table row below reads as code, source, description, suggestion, action. Changing the
     * parameter order here would silently swap description and suggestion in every row. Both are
     * plain strings, so the compiler cannot catch the swap.
     */
    private fun entry(
        code: String,
        source: AdErrorSource,
        description: String,
        suggestion: String,
        appAction: AdErrorAction
    ) = AdErrorCodeEntry(code, source, description, suggestion, appAction)

    /**
     * GROMORE rows for the most common failures, with actions that follow the failure kind.
     * Whole-waterfall fill failures 20005 and 10086 and the daily display cap 40041 are NO_RETRY.
     * Total-timeout codes 10010 and 10003, the hourly cap and the request-throttling fuses (40042
     * to 40044) are RETRY_DELAYED. No-network and timeout codes 44404 and 44405 are
     * CHECK_NETWORK_RETRY. Loading or showing the same ad object twice (40047, 40048) and a
     * destroy already called (41044) are RECREATE_AD_OBJECT. Code 40042 also appears in the CSJ
     * list with a different meaning, so find needs the source to tell them apart.
     */
    private val gromoreHighFrequency = listOf(
        entry(
            "20005",
            AdErrorSource.GROMORE,
            "广告位下全部代码位填充失败",
            "测试阶段打开 debug 查看各代码位错误；线上用诊断分析；常见原因：设价过高、新建代码位未生效、应用关停",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "10086",
            AdErrorSource.GROMORE,
            "广告位下全部代码位填充失败",
            "同 20005，可通过 getAdLoadInfoList 获取各 ADN 失败信息",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "10010",
            AdErrorSource.GROMORE,
            "所有代码位还未请求完就触发了总超时时间",
            "延长瀑布流总超时或缩短层超时；添加兜底代码位",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "10003",
            AdErrorSource.GROMORE,
            "所有代码位还未请求完就触发了总超时时间",
            "同 10010",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "41005",
            AdErrorSource.GROMORE,
            "当前 context 传入为空",
            "Mintegral 等要求传入 Activity，检查传入的 Context",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "840040",
            AdErrorSource.GROMORE,
            "暂无配置信息",
            "检查应用 ID；确保初始化完成后再请求；冷启可导入本地配置；新建广告位等 30 分钟",
            AdErrorAction.CHECK_INIT
        ),
        entry(
            "840041",
            AdErrorSource.GROMORE,
            "有配置信息无 waterfall 信息 / waterfall 展示次数达上限",
            "检查瀑布流配置或平台展示控制天级频控",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40040",
            AdErrorSource.GROMORE,
            "暂无配置信息",
            "检查应用 ID 是否正确、有无多余空格",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40041",
            AdErrorSource.GROMORE,
            "超过瀑布流层级设定的用户天级展示上限",
            "若确有展示上限诉求可忽略；否则调整平台展示控制",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "40042",
            AdErrorSource.GROMORE,
            "超过瀑布流层级设定的用户小时级展示上限",
            "查询广告位瀑布流属性中的小时级展示控制",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "40043",
            AdErrorSource.GROMORE,
            "命中频繁请求熔断机制",
            "延长请求间隔或调整平台展示控制",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "40044",
            AdErrorSource.GROMORE,
            "命中三方广告平台频繁请求机制",
            "延长请求间隔或调整平台展示控制",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "40045",
            AdErrorSource.GROMORE,
            "因广告配置问题导致实际请求未发起",
            "检查广告位是否创建且生效、瀑布流是否关联代码位、广告类型是否一致",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40047",
            AdErrorSource.GROMORE,
            "同一个广告对象多次加载广告",
            "每次加载需重新创建新的广告对象",
            AdErrorAction.RECREATE_AD_OBJECT
        ),
        entry(
            "40048",
            AdErrorSource.GROMORE,
            "同一个广告对象多次展示",
            "已展示过的广告对象不能重复使用，需新建对象",
            AdErrorAction.RECREATE_AD_OBJECT
        ),
        entry(
            "40200",
            AdErrorSource.GROMORE,
            "请求方法不匹配引发的无广告填充",
            "确认广告类型与请求方法一致",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40051",
            AdErrorSource.GROMORE,
            "ADN 版本错误引起的加载失败",
            "对照文档检查 ADN SDK 版本",
            AdErrorAction.UPGRADE_SDK
        ),
        entry(
            "40052",
            AdErrorSource.GROMORE,
            "无可用广告引起的展示失败",
            "检查系统时间；展示前 isReady；冷启配置拉取失败可导入本地配置",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "41044",
            AdErrorSource.GROMORE,
            "已调用过 destroy 方法",
            "请勿重复调用 destroy",
            AdErrorAction.RECREATE_AD_OBJECT
        ),
        entry(
            "44404",
            AdErrorSource.GROMORE,
            "网络环境异常，当前无网络",
            "检查网络后重新请求",
            AdErrorAction.CHECK_NETWORK_RETRY
        ),
        entry(
            "44405",
            AdErrorSource.GROMORE,
            "网络超时",
            "检查网络，更换网络后重试",
            AdErrorAction.CHECK_NETWORK_RETRY
        ),
        entry(
            "44406",
            AdErrorSource.GROMORE,
            "广告位 ID 不合法",
            "检查聚合开关/初始化/广告位生效时间/本地配置",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "10087",
            AdErrorSource.GROMORE,
            "找不到对应 Adapter",
            "检查是否引入对应 Adapter 及平台 Adn Name 配置",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "840031",
            AdErrorSource.GROMORE,
            "聚合代码位广告类型与请求方法不一致",
            "核对 ADN 后台广告类型与请求方法、瀑布流配置",
            AdErrorAction.CHECK_CONFIG
        )
    )

    /**
     * Further GROMORE rows tied to mediation settings. The two splash custom-fallback parameter
     * errors are CHECK_CONFIG, while the waterfall minimum display interval (840042) and the
     * mediation-level request fuse (840043) are RETRY_DELAYED. These rows share the GROMORE
     * source, so their codes must not repeat any code in the list above. A repeat would collapse
     * into one key in byCodeAndSource.
     */
    private val gromoreMediation = listOf(
        entry(
            "840027",
            AdErrorSource.GROMORE,
            "开屏广告自定义兜底参数不正确",
            "检查自定义兜底参数是否准确",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "840028",
            AdErrorSource.GROMORE,
            "开屏自定义兜底应用 ID 与 SDK 初始化不一致",
            "自定义兜底 CSJ 应用 ID 需与初始化一致；建议非聚合属性代码位",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "840042",
            AdErrorSource.GROMORE,
            "waterfall 展示间隔未超过最短时长",
            "查询小时级频控展示控制",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "840043",
            AdErrorSource.GROMORE,
            "命中聚合维度频繁请求熔断",
            "延长请求间隔或调整展示频控",
            AdErrorAction.RETRY_DELAYED
        )
    )

    /**
     * CSJ rows. Keys like "20001_106" join the business error 20001 with a reason number, and the
     * bare "20001" row is a REPORT_ONLY catch-all. Matching is exact and nothing in this object
     * splits or parses codes, so a caller must build the composite string itself to reach the
     * specific row. Initialization failures 98764, 98765, 4205 and 4201 are CHECK_INIT. Codes 0 to
     * 3 and 23 cover splash load and render failures. Negative codes cover request frequency,
     * network, parsing, image and cache errors. Codes 601 to 612 cover connection, parsing,
     * read-write and download failures, most of them RETRY_IMMEDIATE.
     */
    private val csjCodes = listOf(
        entry(
            "20001_106",
            AdErrorSource.CSJ,
            "该代码位设置了底价，此次出价未过底价",
            "调整代码位底价/期望 CPM；测试阶段可先去掉底价",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "20001_112",
            AdErrorSource.CSJ,
            "请求量过大且收入过低，填充率被限制",
            "避免无效重复请求，提高转化；聚合可减少瀑布层级或增加三方 ADN",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "20001_209",
            AdErrorSource.CSJ,
            "请求频率过高",
            "避免同一设备短时间高频拉取",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "20001_210",
            AdErrorSource.CSJ,
            "因屏蔽过多或屏蔽策略调整导致",
            "检查屏蔽配置，减少不必要屏蔽或降低调整频次",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "20001_218",
            AdErrorSource.CSJ,
            "海外用户广告请求不可返回广告",
            "过滤非大陆广告请求；海外流量对接 Pangle",
            AdErrorAction.FILTER_OVERSEAS
        ),
        entry(
            "20001_228",
            AdErrorSource.CSJ,
            "没有合适的广告返回",
            "线上少量占比属正常；测试用预览工具或测试代码位",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "20001_141",
            AdErrorSource.CSJ,
            "低 send roi 广告 drop",
            "避免无效重复请求，提高转化；测试用预览工具",
            AdErrorAction.NO_RETRY
        ),
        entry(
            "20001_234",
            AdErrorSource.CSJ,
            "聚合属性代码位在非聚合场景使用",
            "初始化打开 useMediation，用 GroMore 广告位 ID 请求",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "20001",
            AdErrorSource.CSJ,
            "穿山甲业务错误（需结合 reason）",
            "结合 error_msg 中的 reason 进一步匹配 20001_xxx",
            AdErrorAction.REPORT_ONLY
        ),
        entry(
            "40001",
            AdErrorSource.CSJ,
            "http request pb 错误",
            "检查广告请求必要参数及类型",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40004",
            AdErrorSource.CSJ,
            "代码位不能为空",
            "检查 setCodeId 是否为空",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40005",
            AdErrorSource.CSJ,
            "代码位请求尺寸不能为空",
            "检查广告请求尺寸设置",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40006",
            AdErrorSource.CSJ,
            "代码位 ID 不合法",
            "检查聚合开关、代码位生效、初始化时机、ID 空格/关停状态",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40007",
            AdErrorSource.CSJ,
            "广告数量错误",
            "仅信息流支持多条（1-3）",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40008",
            AdErrorSource.CSJ,
            "图片尺寸错误",
            "检查传入尺寸（超过 10000 会触发）",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40009",
            AdErrorSource.CSJ,
            "媒体 ID 不合法",
            "检查应用 ID 特殊字符/空格/空值",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40013",
            AdErrorSource.CSJ,
            "非开屏请求方法使用了开屏代码位",
            "开屏代码位为 8 开头九位数字，检查请求方法",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40016",
            AdErrorSource.CSJ,
            "代码位 ID 与应用 ID 不匹配或应用 ID 缺失",
            "新建代码位等 30 分钟；先初始化再请求；核对应用 ID 与代码位匹配",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40018",
            AdErrorSource.CSJ,
            "平台包名与项目包名不一致",
            "检查发出请求的应用包名与平台登记是否一致",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40019",
            AdErrorSource.CSJ,
            "广告请求方法与代码位类型不匹配",
            "按集成文档核对请求接口与代码位类型",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40020",
            AdErrorSource.CSJ,
            "新上线广告位超出日请求量限制",
            "平稳放量，会逐渐放开",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "40021",
            AdErrorSource.CSJ,
            "apk 签名 SHA1 与平台录入不一致",
            "同步商店二次签名 SHA1；debug/release 签名保持一致",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40022",
            AdErrorSource.CSJ,
            "请求方法与代码位渲染方式不一致",
            "Banner/插屏需匹配模板或自渲染请求方法",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40024",
            AdErrorSource.CSJ,
            "SDK 版本过低不返回广告",
            "升级到平台最新 SDK",
            AdErrorAction.UPGRADE_SDK
        ),
        entry(
            "40026",
            AdErrorSource.CSJ,
            "海外 IP 请求中国服务器",
            "非全球化开发者只能在国内请求",
            AdErrorAction.FILTER_OVERSEAS
        ),
        entry(
            "40029",
            AdErrorSource.CSJ,
            "模板渲染请求方法或参数不正确",
            "升级 SDK；设置 setExpressViewAcceptedSize；使用模板请求方法",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40034",
            AdErrorSource.CSJ,
            "sdk_bidding_type 校验失败",
            "初始化后再请求；聚合用广告位 ID；检查代码位类型",
            AdErrorAction.CHECK_CONFIG
        ),
        entry(
            "40042",
            AdErrorSource.CSJ,
            "新插屏广告使用 SDK 版本过低",
            "升级 SDK 至平台最新版本",
            AdErrorAction.UPGRADE_SDK
        ),
        entry(
            "50001",
            AdErrorSource.CSJ,
            "服务器错误",
            "频率过大时反馈工单；可短暂重试",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "60007",
            AdErrorSource.CSJ,
            "激励视频验证服务器异常或处理失败",
            "服务异常或超时，建议多试几次",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "98764",
            AdErrorSource.CSJ,
            "初始化失败",
            "检查网络、手机时间；重新集成；提供日志反馈",
            AdErrorAction.CHECK_INIT
        ),
        entry(
            "98765",
            AdErrorSource.CSJ,
            "初始化失败",
            "检查初始化参数、so 库是否被修改；提供日志反馈",
            AdErrorAction.CHECK_INIT
        ),
        entry(
            "4205",
            AdErrorSource.CSJ,
            "初始化失败",
            "系统需 Android 7.0+；AndroidX 配置；多进程时主进程必须初始化",
            AdErrorAction.CHECK_INIT
        ),
        entry(
            "4201",
            AdErrorSource.CSJ,
            "初始化失败",
            "同 4205",
            AdErrorAction.CHECK_INIT
        ),
        entry(
            "0",
            AdErrorSource.CSJ,
            "开屏未知错误 / 物料加载相关",
            "重新请求；结合回调类型判断",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "1",
            AdErrorSource.CSJ,
            "开屏物料/数据加载失败",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "2",
            AdErrorSource.CSJ,
            "开屏素材加载失败 / 超时",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "3",
            AdErrorSource.CSJ,
            "开屏渲染失败",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "23",
            AdErrorSource.CSJ,
            "开屏加载/渲染超时",
            "检查网络后重新请求",
            AdErrorAction.CHECK_NETWORK_RETRY
        ),
        entry(
            "-8",
            AdErrorSource.CSJ,
            "频繁请求",
            "单用户请求频率控制在低于 50 次/10s",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "-2",
            AdErrorSource.CSJ,
            "网络错误",
            "检查网络或代理设置",
            AdErrorAction.CHECK_NETWORK_RETRY
        ),
        entry(
            "-3",
            AdErrorSource.CSJ,
            "解析数据没有 ad",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "-4",
            AdErrorSource.CSJ,
            "返回数据缺少必要字段",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "-5",
            AdErrorSource.CSJ,
            "BannerAd 加载图片失败",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "-6",
            AdErrorSource.CSJ,
            "插屏广告图片加载失败",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "-7",
            AdErrorSource.CSJ,
            "开屏广告图片加载失败",
            "重新请求；API28+ 可尝试 usesCleartextTraffic",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "-10",
            AdErrorSource.CSJ,
            "缓存解析失败",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "-11",
            AdErrorSource.CSJ,
            "缓存过期",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "-12",
            AdErrorSource.CSJ,
            "缓存中没有开屏广告",
            "重新请求广告",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "101",
            AdErrorSource.CSJ,
            "渲染结果数据解析失败",
            "升级 SDK",
            AdErrorAction.UPGRADE_SDK
        ),
        entry(
            "102",
            AdErrorSource.CSJ,
            "未匹配到主模板",
            "偶发正常，多次请求；升级 SDK",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "103",
            AdErrorSource.CSJ,
            "未匹配到子模板",
            "偶发正常，多次请求；升级 SDK",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "107",
            AdErrorSource.CSJ,
            "模板渲染超时未回调",
            "更换网络/设备测试；升级 SDK",
            AdErrorAction.CHECK_NETWORK_RETRY
        ),
        entry(
            "108",
            AdErrorSource.CSJ,
            "模板广告加载超时无返回",
            "升级 SDK",
            AdErrorAction.RETRY_DELAYED
        ),
        entry(
            "109",
            AdErrorSource.CSJ,
            "模板加载失败",
            "升级 SDK",
            AdErrorAction.UPGRADE_SDK
        ),
        entry(
            "113",
            AdErrorSource.CSJ,
            "原生动态化 1.0 JS 解析出错",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "117",
            AdErrorSource.CSJ,
            "原生动态化 1.0 JS 解析超时",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "118",
            AdErrorSource.CSJ,
            "原生动态化 1.0 渲染错误",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "123",
            AdErrorSource.CSJ,
            "原生动态化 2.0 SDK 解析出错",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "127",
            AdErrorSource.CSJ,
            "原生动态化 2.0 SDK 解析超时",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "128",
            AdErrorSource.CSJ,
            "原生动态化 2.0 SDK 渲染出错",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "601",
            AdErrorSource.CSJ,
            "链接建立失败",
            "检查网络并重新请求",
            AdErrorAction.CHECK_NETWORK_RETRY
        ),
        entry(
            "602",
            AdErrorSource.CSJ,
            "链接建立超时",
            "检查网络并重新请求",
            AdErrorAction.CHECK_NETWORK_RETRY
        ),
        entry(
            "603",
            AdErrorSource.CSJ,
            "广告返回异常",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "604",
            AdErrorSource.CSJ,
            "广告解析失败",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "605",
            AdErrorSource.CSJ,
            "广告解析失败",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "606",
            AdErrorSource.CSJ,
            "广告解析异常",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "607",
            AdErrorSource.CSJ,
            "广告读写失败",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "608",
            AdErrorSource.CSJ,
            "广告读写失败",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "609",
            AdErrorSource.CSJ,
            "广告下载失败",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "610",
            AdErrorSource.CSJ,
            "广告下载异常",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "611",
            AdErrorSource.CSJ,
            "广告请求被取消",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        ),
        entry(
            "612",
            AdErrorSource.CSJ,
            "图片加载异常",
            "重新发起广告请求",
            AdErrorAction.RETRY_IMMEDIATE
        )
    )

    /**
     * The complete table, in the order GROMORE high-frequency, GROMORE mediation, CSJ. It must be
     * declared after the three lists and before the two maps, because object properties are
     * initialized top to bottom and a property read before its initializer runs is still null.
     * This order is also the order in which findAll and getALL return entries.
     */
    private val ALL: List<AdErrorCodeEntry> =
        gromoreHighFrequency + gromoreMediation + csjCodes

    /**
     * Index used by find. associateBy keeps one entry per (code, source) pair; if two rows ever
     * share both, the one later in ALL wins without any error. With the current rows every pair is
     * distinct, so both "40042" rows survive as the separate keys ("40042", GROMORE) and ("40042",
     * CSJ).
     */
    private val byCodeAndSource = ALL.associateBy { it.code to it.source }
    /**
     * Index used by findAll, grouping every row by its code string regardless of source. Each
     * group keeps the order of ALL, so for "40042" the list is the GROMORE row followed by the CSJ
     * row. A code found under only one source yields a one-element list.
     */
    private val byCode = ALL.groupBy { it.code }

    /**
     * Looks up a single row by exact code and source through byCodeAndSource, in constant expected
     * time. It returns null when the pair is not in the table, including when the code exists only
     * under the other source. For example, ("44404", CSJ) gives null although ("44404", GROMORE)
     * has a row. No trimming or normalization is applied, so " 44404" or "20001_106 " do not
     * match.
     */
    fun find(code: String, source: AdErrorSource): AdErrorCodeEntry? =
        byCodeAndSource[code to source]

    /**
     * Returns every row that shares the code across both sources, for callers that do not know
     * which SDK raised the error. An unknown code gives an empty list rather than null, so callers
     * can iterate without a null check. When more than one row comes back, as for "40042", the
     * caller picks which one to use.
     */
    fun findAll(code: String): List<AdErrorCodeEntry> =
        byCode[code] ?: emptyList()

    /**
     * Exposes the full table in ALL order, the same list both indexes were built from. It is typed
     * as a read-only List, and every row appears in it exactly once.
     */
    fun getALL(): List<AdErrorCodeEntry> = ALL
}
