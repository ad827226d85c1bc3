/*
 * Validates the form parameters of one virtual service of the L7 load balancer and copies them
 * into a VirtualSetting as it goes. vsCheck reads each field from inputVsMap by key, puts
 * "Required fields." or "Invalid value." into invalidMap under the failing key, and clears one
 * flag that becomes the return value. It does not stop at the first error, so the caller gets
 * every failing field in one call. Raw strings, and for numeric fields the parsed number, are
 * written into vs whether or not they pass. Real servers come from numbered keys rs1_ip, rs1_port,
 * rs1_weight and onward and are appended to vs.real.
 */
package org.welvilor.l7.view;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.welvilor.l7.controller.EndPoint;
import org.welvilor.l7.controller.VirtualSetting;

/**
 * L7LoadBalancerの仮想サービス設定の入力チェックを行うクラスです。
 *
 */
public class ValidationCheck {
	/**
	 * Named log4j logger held by the instance and used only for debug tracing of vsCheck.
	 */
	private Logger logger;	//log4JのI/O用のロガー

	/**
	 * ValidationCheckのコンストラクタです。
	 */
	public ValidationCheck() {
		// log4j caches loggers by name, so every instance gets the same logger object.
		this.logger = Logger.getLogger("l7gui_I/O");	//ロガーの生成

		//デバッグログ出力
		if(logger.isDebugEnabled()) {
			logger.debug("11336 class ValidationCheck created.");
		}
	}
	
	/**
	 * 入力ファイルのCGIパラメータに対する入力チェックを行います。
	 * 
	 * @param inputVsMap 入力パラメータ
	 * @param invalidMap 入力エラー
	 * @param vs 設定ファイル内の各値
	 * @return 入力エラーがない場合は、 true。
	 * 入力エラーがある場合は、 false。
	 */
	public boolean vsCheck(HashMap<String, String> inputVsMap, 
						   HashMap<String, String> invalidMap, 
						   VirtualSetting vs ) {
		//メソッドのログ出力を開始
		if(logger.isDebugEnabled()) {
			//ログインパスワードはログに出力しない
			HashMap<String, String> logVsMap = null;
			// The password is masked in a copy of the map, so the debug line never shows it while
			// the caller's map keeps the real value that is checked and stored in vs.passwd below.
			if(inputVsMap != null) {
				logVsMap = new HashMap<String, String>(inputVsMap);
				if(logVsMap.containsKey("login_pass")) {
					logVsMap.put("login_pass", "********");
				}
			}
			// Built only when debug is enabled, so the string work is skipped in normal runs.
			StringBuffer buf = new StringBuffer();
			buf.append("ValidationCheck::vsCheck(HashMap<String, String> inputVsMap, HashMap<String, String> invalidMap, VirtualSetting vs) in ");
			buf.append("inputVsMap=(" + logVsMap + "), ");
			buf.append("invalidMap=(" + invalidMap + "), ");
			buf.append("vs=(" + vs + ")");
			logger.debug("11337 " + buf.toString());
		}
		
		//入力チェックの成功フラグ(falseが一つでもあれば未達)
		boolean validationFlag = true;
		//10進数最小
		int MIN_IP = 0;
		//10進数最大
		int MAX_IP = 255;
		//分割数
		int PARTITION = 4;
		//ネットワーク最小番号
		int MIN_PORT = 1;
		//ネットワーク最大番号
		int MAX_PORT = 65535;
		//最大ポート番号桁数
		int MAX_PORT_LENGTH = 10;
		//Option最大文字数
		int MAX_OPTION_LENGTH = 127;
		//qos_service最小値
		long MIN_QOS_SERVICE = 0;
		//qos_service最大値
		long MAX_QOS_SERVICE = 999;
		//qos_con最小値
		long MIN_QOS_CON = 0;
		//qos_con最大値
		long MAX_QOS_CON = 999;
		//max_con最小値
		int MIN_CON = 0;
		//max_con最大値
		int MAX_CON = 100000;
		//timeout最小値
		int MIN_TIME_OUT = 1;
		//timeout最大値
		int MAX_TIME_OUT = Integer.MAX_VALUE;
		//check_type最大文字数
		int MAX_CHECK_TYPE_LENGTH = 10;
		//down_callback最大文字数
		int DOWN_CALLBACK_LENGTH = 127;
		//up_callback最大文字数
		int UP_CALLBACK_LENGTH = 127;
		//check_port最小値
		int MIN_CHECKPORT = 1;
		//check_port最大値
		int MAX_CHECKPORT = 65535;
		//request最大文字長
		int MAX_REQUEST_LENGTH = 127;
		//receive最大文字長
		int MAX_RECEIVE_LENGTH = 127;
		//virtual_host最大文字長
		int MAX_VIRTUAL_HOST_LENGTH = 127;
		//login_user最大文字長
		int MAX_LOGIN_USER_LENGTH = 32;
		//login_pass最大文字長
		int MAX_LOGIN_PASS_LENGTH = 32;
		//db最大文字長
		int MAX_DB_LENGTH = 32;
		//重みの最小値
		int MIN_WEIGHT = 0;
		//重みの最大値
		int MAX_WEIGHT = 100;

		//仮想サービスIP
		String vip = inputVsMap.get("vip");

		if(vip != null && vip.length() != 0){
			//未登録ではない場合

			if(vip.equals("0.0.0.0")){
				//対象値が0.0.0.0か
				invalidMap.put("vip", "Invalid value.");
				validationFlag = false;
			}else{
				//A.B.C.Dに分割
				String[] tmp_vip = vip.split("\\.", PARTITION);
				// The limit of 4 keeps any extra dots in the last element, so "1.2.3.4.5" splits
				// into 1, 2, 3 and "4.5", and the last part then fails parseInt; "1.2.3" gives
				// only three parts and fails the length test.
				int int_vip = 0;
				if(tmp_vip.length == PARTITION){
					//A.B.C.Dに分割できた場合
					for(int i = 0; i < PARTITION; i++){
						// The loop stops at the first bad octet, so vip gets one entry in
						// invalidMap however many octets are wrong; "-1" parses and fails the
						// range test instead.
						try{
							//文字列を数値に変換
							int_vip = Integer.parseInt(tmp_vip[i]);
							
							//対象値が0-255の範囲内か
							if(int_vip < MIN_IP || int_vip > MAX_IP){
								invalidMap.put("vip", "Invalid value.");
								validationFlag = false;
								// 処理終了
								break;
							}
						}catch(NumberFormatException e){
							//文字列を数値に変換できない場合の処理
							invalidMap.put("vip", "Invalid value.");
							validationFlag = false;
							// 処理終了
							break;
						}
					}
				}else{
					//A.B.C.Dに分割できない
					invalidMap.put("vip", "Invalid value.");
					validationFlag = false;
				}
			}
		}else{
			//未登録の場合
			invalidMap.put("vip", "Required fields.");
			validationFlag = false;
		}
		//結果をバッファに保存
		if(vip != null) {
			// Stored even when invalid; when the key is absent vs.virtual.host keeps whatever it
			// held before.
			vs.virtual.host = vip;
		}


		//仮想サービスポート
		String port = inputVsMap.get("port");	
		
		// A numeric port must be 1 to 65535; a non-numeric one passes if it has at most 10
		// characters, all printable ASCII, so a name such as "http" is accepted while "99999"
		// fails the range test.
		if(port != null && port.length() != 0){
			//未登録ではない場合
			try{
				//文字列を数値に変換
				int int_port = Integer.parseInt(port);
				
				//対象値が1-65535の範囲内か
				if(int_port < MIN_PORT || int_port > MAX_PORT){
					invalidMap.put("port", "Invalid value.");
					validationFlag = false;
				}
			}catch(NumberFormatException e){
				//文字列を数値に変換できない場合

				//ascii判定（制御文字以外判定）
				Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
				// The class matches any character outside space to tilde, so find() is true for a
				// tab, a newline or any non-ASCII character.
				Matcher matcher = pattern.matcher(port);
				//文字の長さが上限を超えていないかをチェック
				//上限を超えていればエラーとする。(falseになる場合)
				if(port.length() > MAX_PORT_LENGTH || matcher.find()){
					invalidMap.put("port", "Invalid value.");
					validationFlag = false;
				}
			}
			//結果をバッファに保存
			vs.virtual.port = port;
		}else{
			//未登録の場合
			invalidMap.put("port", "Required fields.");
			validationFlag = false;
		}
		

		//テンプレート
		String protomod = inputVsMap.get("protomod");

		// Empty and absent are told apart: an empty protomod is required, while a missing key
		// falls into the next branch and is reported as invalid. Only cinsert, url, sslid and
		// sessionless are accepted, compared case-sensitively.
		if(protomod != null && protomod.length() == 0){
			//空文字列の場合
			invalidMap.put("protomod", "Required fields.");
			validationFlag = false;
		}else if(protomod == null || 
				(!protomod.equals("cinsert") &&
				 !protomod.equals("url") &&
				 !protomod.equals("sslid") &&
				 !protomod.equals("sessionless"))){
			//どのテンプレートにも属さない場合
			invalidMap.put("protomod", "Invalid value.");
			validationFlag = false;
		}
		//結果をバッファに保存
		if(protomod != null) {
			vs.protomod = protomod;
		}


		//拡張オプション
		String option = inputVsMap.get("option");

		// option is optional: empty or absent passes, otherwise it must be at most 127 printable
		// ASCII characters.
		if(option != null && option.length() > 0){
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(option);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(option.length() > MAX_OPTION_LENGTH || matcher.find()){
				invalidMap.put("option", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(option != null) {
			vs.option = option;
		}

		//keyがnullかを判定
		if(vs.getKey() == null){
			// Runs after vs.option has been set and writes to the same option key as the check
			// above, so a null key fails validation even when option itself passed.
			invalidMap.put("option", "Invalid value.");
			validationFlag = false;
		}


		//スケジューリング
		String sched = inputVsMap.get("sched");

		// Same empty-versus-absent split as protomod; the accepted values are rr, wrr and lc.
		if(sched != null && sched.length() == 0){
			//空文字列の場合
			invalidMap.put("sched", "Required fields.");
			validationFlag = false;
		}else if(sched == null ||
				(!sched.equals("rr") && 
				 !sched.equals("wrr") && 
				 !sched.equals("lc"))){
			//どのスケジューリングにも属さない場合
			invalidMap.put("sched", "Invalid value.");
			validationFlag = false;
		}
		//結果をバッファに保存
		if(sched != null) {
			vs.sched = sched;
		}

		
		//バンド幅
		String qos_service = inputVsMap.get("qos_service");
		// The unit comes from its own key and is only looked at when the number is within range.
		String qos_service_unit = inputVsMap.get("qos_service_unit");	
		
		// An absent or empty bandwidth leaves vs.qosservice unchanged. Otherwise the number must
		// be 0 to 999 and is then scaled to bps by its unit, for example 5 with Mbps becomes
		// 5,000,000 and 999 with Gbps becomes 999,000,000,000, which fits in a long.
		if(qos_service != null && qos_service.length() > 0){
			//未登録ではない場合
			long long_qos_service = 0;
			// long_qos_service starts at 0, so a parse failure stores 0 and an out-of-range number
			// is stored as parsed.
			try{
				//文字列を数値に変換
				long_qos_service = Long.parseLong(qos_service);
				
				//対象値が0-999の範囲内か
				if(long_qos_service < MIN_QOS_SERVICE || long_qos_service > MAX_QOS_SERVICE){
					invalidMap.put("qos_service", "Invalid value.");
					validationFlag = false;
				}else{
					//単位をbpsに統一
					if(qos_service_unit != null && qos_service_unit.equals("bps")){
						//bpsの場合は何もしない
					}else if(qos_service_unit != null && qos_service_unit.equals("Kbps")){
						//Kbpsの場合は1000倍に
						long_qos_service = long_qos_service * 1000;
					}else if(qos_service_unit != null && qos_service_unit.equals("Mbps")){
						//Mbpsの場合は1000000倍に
						long_qos_service = long_qos_service * 1000000;
					}else if(qos_service_unit != null && qos_service_unit.equals("Gbps")){
						//Gbpsの場合は1000000000倍に
						long_qos_service = long_qos_service * 1000000000;
					}else{
						// A missing or unknown unit is an error, and the value stored is the
						// parsed number without scaling.
						invalidMap.put("qos_service", "Invalid value.");
						validationFlag = false;
					}
				}
			}catch(NumberFormatException e){
				//文字列を数値に変換できない場合
				invalidMap.put("qos_service", "Invalid value.");
				validationFlag = false;
			}
			//結果をバッファに保存
			vs.qosservice = long_qos_service;
		}


		//クライアント側バンド幅
		String qos_conn = inputVsMap.get("qos_conn");
		String qos_conn_unit = inputVsMap.get("qos_conn_unit");

		// Same rules and unit scaling as qos_service, stored in vs.qosclient; an absent or empty
		// value leaves it unchanged.
		if(qos_conn != null && qos_conn.length() > 0){
			//未登録ではない場合
			long long_qos_conn = 0;
			try{
				//文字列を数値に変換
				long_qos_conn = Long.parseLong(qos_conn);
				
				//対象値が0-999の範囲内か
				if(long_qos_conn < MIN_QOS_CON || long_qos_conn > MAX_QOS_CON){
					invalidMap.put("qos_conn", "Invalid value.");
					validationFlag = false;
				}else{
					//単位をbpsに統一
					if(qos_conn_unit != null && qos_conn_unit.equals("bps")){
						//bpsの場合は何もしない
					}else if(qos_conn_unit != null && qos_conn_unit.equals("Kbps")){
						//Kbpsの場合は1000倍に
						long_qos_conn = long_qos_conn * 1000;
					}else if(qos_conn_unit != null && qos_conn_unit.equals("Mbps")){
						//Mbpsの場合は1000000倍に
						long_qos_conn = long_qos_conn * 1000000;
					}else if(qos_conn_unit != null && qos_conn_unit.equals("Gbps")){
						//Gbpsの場合は1000000000倍に
						long_qos_conn = long_qos_conn * 1000000000;
					}else{
						invalidMap.put("qos_conn", "Invalid value.");
						validationFlag = false;
					}
				}
			}catch(NumberFormatException e){
				//文字列を数値に変換できない場合
				invalidMap.put("qos_conn", "Invalid value.");
				validationFlag = false;
			}
			//結果をバッファに保存
			vs.qosclient = long_qos_conn;
		}
		

		//最大コネクション数
		String max_conn = inputVsMap.get("max_conn");

		// int_max_conn starts at 0, so a non-numeric value is stored as 0 in vs.maxconn while also
		// being reported; the accepted range is 0 to 100000.
		if(max_conn != null && max_conn.length() > 0){
			//未登録ではない場合
			int int_max_conn = 0;
			try{
				//文字列を数値に変換
				int_max_conn = Integer.parseInt(max_conn);
				
				//対象値が0-100000の範囲内か
				if(int_max_conn < MIN_CON || int_max_conn > MAX_CON){
					invalidMap.put("max_conn", "Invalid value.");
					validationFlag = false;
				}
			}catch(NumberFormatException e){
				//文字列を数値に変換できない場合の処理
				invalidMap.put("max_conn", "Invalid value.");
				validationFlag = false;
			}
			//結果をバッファに保存
			vs.maxconn = int_max_conn;
		}


		//リクエスト間隔
		String timeout = inputVsMap.get("timeout");

		// The upper bound is Integer.MAX_VALUE, so only values below 1 fail the range test;
		// anything too large for an int fails in parseInt and lands in the catch, leaving 0 to be
		// stored.
		if(timeout != null && timeout.length() > 0){
			//未登録ではない場合
			int int_timeout = 0;
			try{
				//文字列を数値に変換
				int_timeout = Integer.parseInt(timeout);
				
				//対象値が1-2147483647の範囲内か
				if(int_timeout < MIN_TIME_OUT || int_timeout > MAX_TIME_OUT){
					invalidMap.put("timeout", "Invalid value.");
					validationFlag = false;
				}
			}catch(NumberFormatException e){
				//文字列を数値に変換できない場合の処理
				invalidMap.put("timeout", "Invalid value.");
				validationFlag = false;
			}
			//結果をバッファに保存
			vs.timeout = int_timeout;
		}
		

		//ヘルスチェック
		String check_type = inputVsMap.get("check_type");


		// A check_type of 10 or more characters matches none of the allowed values and is invalid.
		if(check_type != null && check_type.length() > 0){
			//未登録ではない場合			
			if(check_type.length() < MAX_CHECK_TYPE_LENGTH){
				//1桁の数値か判定
				Pattern pattern = Pattern.compile("[0-9]");
				// matches() needs the whole string to fit the class, so only a single digit such
				// as "5" passes this test; "12" must then equal one of the keywords and fails.
				Matcher matcher = pattern.matcher(check_type);
				//ヘルスチェック値が数値でなく、定義された文字のどれにも一致しないか？
				if(!matcher.matches() && 
						!check_type.equals("negotiate") && 
						!check_type.equals("connect") &&
						!check_type.equals("ping") &&
						!check_type.equals("off") &&
						!check_type.equals("on")){
					invalidMap.put("check_type", "Invalid value.");
					validationFlag = false;
				}
			}else{
				invalidMap.put("check_type", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(check_type != null) {
			// check_type is stored whenever the key is present, including after a failed check.
			vs.checktype = check_type;
		}
		
		
		//アプリケーションプロトコル方式
		String check_service = inputVsMap.get("check_service");


		// Protocols are compared case-sensitively, so "HTTP" is rejected; an empty value passes
		// and is still stored.
		if(check_service != null && check_service.length() > 0){
			//未登録ではない場合
			if( !check_service.equals("ftp") && !check_service.equals("smtp") && 
					!check_service.equals("dns") && !check_service.equals("http") && 
					!check_service.equals("pop") && !check_service.equals("nntp") && 
					!check_service.equals("imap") && !check_service.equals("ldap") &&
					!check_service.equals("https") && !check_service.equals("mysql") && 
					!check_service.equals("pgsql") && !check_service.equals("dns") && 
					!check_service.equals("sip") && !check_service.equals("none")){
				invalidMap.put("check_service", "Invalid value.");
				validationFlag = false;
			}
		}

		//結果をバッファに保存
		if(check_service != null) {
			vs.service = check_service;
		}
		

		//quiescent
		String quiescent = inputVsMap.get("quiescent");


		// Only the exact lower-case strings yes and no are accepted.
		if(quiescent != null && quiescent.length() > 0){
			//未登録ではない場合
			if(!quiescent.equals("yes") && !quiescent.equals("no")){
				invalidMap.put("quiescent", "Invalid value.");
				validationFlag = false;
			}
		}

		//結果をバッファに保存
		if(quiescent != null) {
			vs.quiescent = quiescent;
		}


		//ダウンコールバック
		String down_callback = inputVsMap.get("down_callback");

		// Callbacks are optional text of at most 127 printable ASCII characters; an empty value
		// passes and is stored as empty.
		if(down_callback != null && down_callback.length() > 0){
			//未登録ではない場合
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(down_callback);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(down_callback.length() > DOWN_CALLBACK_LENGTH || matcher.find()){
				invalidMap.put("down_callback", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(down_callback != null) {
			vs.downcallback = down_callback;
		}


		//アップコールバック
		String up_callback = inputVsMap.get("up_callback");

		if(up_callback != null && up_callback.length() > 0){
			//未登録ではない場合
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(up_callback);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(up_callback.length() > UP_CALLBACK_LENGTH || matcher.find()){
				invalidMap.put("up_callback", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(up_callback != null) {
			vs.upcallback = up_callback;
		}

		
		//接続設定
		String check_port = inputVsMap.get("check_port");
		
		// check_port is stored as 0 when it is not numeric; unlike the service port, a non-numeric
		// value is never accepted here.
		if(check_port != null && check_port.length() > 0){
			//未登録ではない場合
			int int_checkport = 0;
			try{
				//文字列を数値に変換
				int_checkport = Integer.parseInt(check_port);
				
				//対象値が1-65535の範囲内か
				if(int_checkport < MIN_CHECKPORT || int_checkport > MAX_CHECKPORT){
					invalidMap.put("check_port", "Invalid value.");
					validationFlag = false;
				}
			}catch(NumberFormatException e){
				//文字列を数値に変換できない場合の処理
				invalidMap.put("check_port", "Invalid value.");
				validationFlag = false;
			}
			//結果をバッファに保存
			vs.checkport = int_checkport;
		}

		
		//リクエスト文字列
		String request = inputVsMap.get("request");

		// request and receive share the 127-character printable ASCII rule, and the raw input is
		// stored either way.
		if(request != null && request.length() > 0){
			//未登録ではない場合
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(request);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(request.length() > MAX_REQUEST_LENGTH || matcher.find()){
				invalidMap.put("request", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(request != null) {
			vs.request = request;
		}

		
		//レスポンス文字列
		String receive = inputVsMap.get("receive");
		
		if(receive != null && receive.length() > 0){
			//未登録ではない場合
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(receive);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(receive.length() > MAX_RECEIVE_LENGTH || matcher.find()){
				invalidMap.put("receive", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(receive != null) {
			vs.receive = receive;
		}

		
		//メソッド
		String method = inputVsMap.get("method");
		
		// Only upper-case GET or HEAD passes, so "get" is rejected.
		if(method != null && method.length() > 0){
			//未登録ではない場合
			if( !method.equals("GET") && !method.equals("HEAD")){
				//GET、HEAD以外の場合のみ
				invalidMap.put("method", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(method != null) {
			vs.httpmethod = method;
		}

		
		//仮想ホスト
		String virtual_host = inputVsMap.get("virtual_host");
		
		if(virtual_host != null && virtual_host.length() > 0){
			//未登録ではない場合

			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(virtual_host);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(virtual_host.length() > MAX_VIRTUAL_HOST_LENGTH || matcher.find()){
				invalidMap.put("virtual_host", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(virtual_host != null) {
			vs.virtualhost = virtual_host;
		}

		
		//ログインユーザ
		String login_user = inputVsMap.get("login_user");
		
		// Login user, password and database name share a 32-character printable ASCII limit.
		if(login_user != null && login_user.length() > 0){
			//未登録ではない場合
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(login_user);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(login_user.length() > MAX_LOGIN_USER_LENGTH || matcher.find()){
				invalidMap.put("login_user", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(login_user != null) {
			vs.login = login_user;
		}

		
		//ログインパスワード
		String login_pass = inputVsMap.get("login_pass");
		
		// Checked and stored unmasked; only the debug log above uses the masked copy.
		if(login_pass != null && login_pass.length() > 0){
			//未登録ではない場合
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(login_pass);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(login_pass.length() > MAX_LOGIN_PASS_LENGTH || matcher.find()){
				invalidMap.put("login_pass", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(login_pass != null) {
			vs.passwd = login_pass;
		}


		//データベース名
		String db = inputVsMap.get("db");
		
		if(db != null && db.length() > 0){
			//未登録ではない場合
			//ascii判定（制御文字以外判定）
			Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
			Matcher matcher = pattern.matcher(db);
			//文字の長さが上限を超えていないかをチェック
			//上限を超えていればエラーとする。(falseになる場合)
			if(db.length() > MAX_DB_LENGTH || matcher.find()){
				invalidMap.put("db", "Invalid value.");
				validationFlag = false;
			}
		}
		//結果をバッファに保存
		if(db != null) {
			vs.database = db;
		}
			
			
		//リアルサーバ
		int num = 1;
		// Real servers are read as rs1_*, rs2_* and so on until the first number for which any of
		// the three keys is absent. Example: rs1 filled, rs2 sent with three empty fields, rs3
		// filled and no rs4_ip adds two EndPoints and stops at 4; a key missing for rs2 would end
		// the scan before rs3 is read.
		for(;;){
			//リアルサーバIPを取得
			String rs_ip = inputVsMap.get("rs" + num + "_ip");
			// Each of the three breaks ends the whole scan, not just this row.
			if(rs_ip == null){
				break;
			}

			//リアルサーバポートを取得
			String rs_port = inputVsMap.get("rs" + num + "_port");
			if(rs_port == null){
				break;
			}

			//リアルサーバ重みを取得
			String rs_weight = inputVsMap.get("rs" + num + "_weight");
			if(rs_weight == null){
				break;
			}
			
			// A row left wholly blank is skipped without an EndPoint; a partly filled row is
			// checked field by field, and each empty field is reported as required.
			if(rs_ip.length() == 0 && rs_port.length() == 0 && rs_weight.length() == 0){
				//すべて未入力の場合はスキップ
				num++; 
				continue;
			}

			//ipアドレス
			if(rs_ip.length() == 0){
				invalidMap.put("rs" + num + "_ip", "Required fields.");
				validationFlag = false;
			}else if(rs_ip.equals("0.0.0.0")){
				//対象値が0.0.0.0か
				invalidMap.put("rs" + num + "_ip", "Invalid value.");
				validationFlag = false;
			}else{
				//A.B.C.Dに分割
				String[] tmp_rs_addr = rs_ip.split("\\.", PARTITION);
				// Same dotted-quad rules as vip, with errors reported under rsN_ip.
				int int_rs_addr = 0;
				if(tmp_rs_addr.length == PARTITION){
					//A.B.C.Dに分割できた場合
					for(int i = 0; i < PARTITION; i++){
						try{
							//文字列を数値に変換
							int_rs_addr = Integer.parseInt(tmp_rs_addr[i]);
							
							//対象値が0-255の範囲内か
							if(int_rs_addr < MIN_IP || int_rs_addr > MAX_IP){
								invalidMap.put("rs" + num + "_ip", "Invalid value.");
								validationFlag = false;
								// 処理終了
								break;
							}
						}catch(NumberFormatException e){
							//文字列を数値に変換できない場合の処理
							invalidMap.put("rs" + num + "_ip", "Invalid value.");
							validationFlag = false;
							// 処理終了
							break;
						}
					}
				}else{
					//A.B.C.Dに分割できない
					invalidMap.put("rs" + num + "_ip", "Invalid value.");
					validationFlag = false;
				}
			}

			//ポート
			if(rs_port.length() == 0){
				invalidMap.put("rs" + num + "_port", "Required fields.");
				validationFlag = false;
			}else{
				// Same rule as the service port, including the acceptance of short printable
				// non-numeric names.
				try{
					//文字列を数値に変換
					int int_rs_port = Integer.parseInt(rs_port);
				
					//対象値が1-65535の範囲内か
					if(int_rs_port < MIN_PORT || int_rs_port > MAX_PORT){
						invalidMap.put("rs" + num + "_port", "Invalid value.");
						validationFlag = false;
					}
				}catch(NumberFormatException e){
					//文字列を数値に変換できない場合

					//ascii判定（制御文字以外判定）
					Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
					Matcher matcher = pattern.matcher(rs_port);
					//文字の長さが上限を超えていないかをチェック
					//上限を超えていればエラーとする。(falseになる場合)
					if(rs_port.length() > MAX_PORT_LENGTH || matcher.find()){
						invalidMap.put("rs" + num + "_port", "Invalid value.");
						validationFlag = false;
					}
				}
			}
			
			//重み
			int int_rs_weight = 1;
			// int_rs_weight starts at 1, so an empty or non-numeric weight goes into the EndPoint
			// as 1, while an out-of-range number such as 150 is kept as parsed.
			if(rs_weight.length() == 0){
				//入力されていない場合エラーとする
				invalidMap.put("rs" + num + "_weight", "Required fields.");
				validationFlag = false;
			}else{
				try{
					//文字列を数値に変換
					int_rs_weight = Integer.parseInt(rs_weight);
				
					//対象値が0-100の範囲内か
					if(int_rs_weight < MIN_WEIGHT || int_rs_weight > MAX_WEIGHT){
						invalidMap.put("rs" + num + "_weight", "Invalid value.");
						validationFlag = false;
					}
				}catch(NumberFormatException e){
					//文字列を数値に変換できない場合
					invalidMap.put("rs" + num + "_weight", "Invalid value.");
					validationFlag = false;
				}
			}
			// The EndPoint is appended even when this row has errors, so vs.real gains one entry
			// per non-blank row, in key order.
			EndPoint rs = new EndPoint(rs_ip, rs_port, int_rs_weight,
										0L, 0L);
			//結果をバッファに保存
			vs.real.add(rs);
			
			// カウントアップ
			num++;
		}


		//Sorry
		//IPアドレス
		String sorry_ip = inputVsMap.get("sorry_ip");
		
		// Sorry server fields are optional: an absent or empty IP or port is not an error and
		// leaves vs.sorryserver unchanged; when given they follow the vip and port rules.
		if(sorry_ip != null && sorry_ip.length() > 0){
			//未登録ではない場合

			if(sorry_ip.equals("0.0.0.0")){
				//対象値が0.0.0.0か
				invalidMap.put("sorry_ip", "Invalid value.");
				validationFlag = false;
			}else{
				//A.B.C.Dに分割
				String[] tmp_sorry_ip = sorry_ip.split("\\.", PARTITION);
				int int_sorry_ip = 0;
				if(tmp_sorry_ip.length == PARTITION){
					//A.B.C.Dに分割できた場合
					for(int i = 0; i < PARTITION; i++){
						try{
							//文字列を数値に変換
							int_sorry_ip = Integer.parseInt(tmp_sorry_ip[i]);
							
							//対象値が0-255の範囲内か
							if(int_sorry_ip < MIN_IP || int_sorry_ip > MAX_IP){
								invalidMap.put("sorry_ip", "Invalid value.");
								validationFlag = false;
								//処理終了
								break;
							}
						}catch(NumberFormatException e){
							//文字列を数値に変換できない場合の処理
							invalidMap.put("sorry_ip", "Invalid value.");
							validationFlag = false;
							// 処理終了
							break;
						}
					}
				}else{
					//A.B.C.Dに分割できない
					invalidMap.put("sorry_ip", "Invalid value.");
					validationFlag = false;
				}
			}

			//結果をバッファに保存
			vs.sorryserver.host = sorry_ip;
		}

		//ポート
		String sorry_port = inputVsMap.get("sorry_port");
		
		// As with the service port, a non-numeric sorry_port of up to 10 printable ASCII
		// characters passes.
		if(sorry_port != null && sorry_port.length() > 0){
			//未登録ではない場合
			try{
				//文字列を数値に変換
				int int_sorry_port = Integer.parseInt(sorry_port);
				
				//対象値が1-65535の範囲内か
				if(int_sorry_port < MIN_PORT || int_sorry_port > MAX_PORT){
					invalidMap.put("sorry_port", "Invalid value.");
					validationFlag = false;
				}
			}catch(NumberFormatException e){
				//文字列を数値に変換できない場合
				
				//ascii判定（制御文字以外判定）
				Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
				Matcher matcher = pattern.matcher(sorry_port);
				//文字の長さが上限を超えていないかをチェック
				//上限を超えていればエラーとする。(falseになる場合)
				if(sorry_port.length() > MAX_PORT_LENGTH || matcher.find()){
					invalidMap.put("sorry_port", "Invalid value.");
					validationFlag = false;
				}
			}
			//結果をバッファに保存
			vs.sorryserver.port = sorry_port;
		}

		
		//リアルサーバ全断時の動作（チェックボックス）
		String sorry_flag = inputVsMap.get("sorry_flag");
		// Reset first, so a missing or empty sorry_flag means false; an invalid value also leaves
		// it false.
		vs.sorryflag = false;

		if(sorry_flag != null && sorry_flag.length() > 0){
			//未登録ではない場合
			if(sorry_flag.equals("on")){
				vs.sorryflag = true;
			}else if(sorry_flag.equals("off")){
				vs.sorryflag = false; 
			}else{
				invalidMap.put("sorry_flag", "Invalid value.");
				validationFlag = false;
			}
		}
		
		
		//メソッドのログ出力を終了
		if(logger.isDebugEnabled()) {
			// Logs only the return value; the messages gathered in invalidMap are not repeated
			// here.
			StringBuffer buf = new StringBuffer();
			buf.append("ValidationCheck::vsCheck(HashMap<String, String> inputVsMap, HashMap<String, String> invalidMap, VirtualSetting vs) out ");			
			buf.append("return=" + validationFlag);
			logger.debug("11338 " + buf.toString());
		}

		//結果を返す
		return validationFlag;
	}
}
