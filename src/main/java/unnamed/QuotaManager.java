/*
 * Process-wide singleton that maintains a TCP market-data connection. start fetches server
 * addresses over HTTP and hands them, or a fallback host, to a Netty client. That client's
 * MarketDataListener logs in on each activation and forwards market data and commands to a single
 * QuotaListener on the main thread. The other public methods send subscribe, unsubscribe, login,
 * logout or shutdown commands, each on an RxJava io thread. shutdown holds back start until its
 * command finishes, then replays any start requested in between.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lt.tmsclient.cmd.factory.TmsCmdFactory;
import com.lt.tmsclient.listener.MarketDataListener;
import com.lt.tmsclient.mdata.bean.LoginRequest;
import com.lt.tmsclient.mdata.bean.MktSubscribeRequest;
import com.lt.tmsclient.mdata.bean.MktUnSubscribeRequest;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.tcp.client.bean.QuotaServer;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.socket.QuotaAddress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.jetbrains.annotations.NotNull;

public class QuotaManager {

	private static final String LOG_TAG = "tcp-ip";

	/**
	 * Counts activations since the last shutdown. Once it is above zero, each further activation
	 * is reported to the listener as a reconnect.
	 */
	private int activeCount = 0;
	private boolean isShutDown = false;
	/**
	 * Set by every start call and cleared when start's first emission is logged. If it is still
	 * set when a shutdown finishes, start runs again.
	 */
	private boolean startPending = false;

	/**
	 * Each subscription emits one item on an io thread and delivers it on the main thread. The
	 * listener callbacks subscribe only to move onto the main thread. It is null until start runs
	 * while not shut down.
	 */
	private Observable marketObservable;

	private static QuotaManager instance;
	/**
	 * Holds one listener at a time: subscribe replaces it, and unsubscribe clears it whatever ids
	 * are passed.
	 */
	private QuotaListener listener;

	public interface QuotaListener {
		void onReconnect();

		void onMarketData(String jsonStr);

		void onCommand(String jsonStr);
	}

	public static QuotaManager getInstance() {
		if (null == instance) {
			synchronized (QuotaManager.class) {
				if (null == instance) {
					instance = new QuotaManager();
				}
			}
		}
		return instance;
	}

	private QuotaManager() {
	}

	public void start() {
		// Marked before the shutdown check, so a start made during shutdown is replayed when the
		// shutdown command finishes.
		startPending = true;
		if (!isShutDown) {
			// 获取socketIP
			Observable.create(new ObservableOnSubscribe() {

				@Override
				public void subscribe(@NotNull final ObservableEmitter emitter) throws Exception {
					// 获取socket连接地址
					new RequestBuilder().url(ApiUrls.buildUrl("/config/getTheAddressNew"))
							.type(new TypeToken<ListResponse<QuotaAddress>>(){}.getType())
							.listener(new Callbacks.ResponseListener<ListResponse<QuotaAddress>>() {
								@Override
								public void onResponse(ListResponse<QuotaAddress> response) {
									// Success with data connects to the returned servers. Empty
									// data or a failed response falls back to the default host in
									// connect.
									if (response.isSuccess() && response.hasData()) {
										connect(QuotaAddress.toQuotaList(response.getData()));
									} else {
										connect((List<QuotaServer>) null);
									}
								}
							}).errorListener(new VolleyErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							super.onErrorResponse(e);
							// The error path emits as well, which also clears startPending.
							emitter.onNext(" ----- start error ---- ");
							connect((List<QuotaServer>) null);
						}
					}).build().send();

					// Emitted once the address request has been sent; onNext then clears
					// startPending.
					emitter.onNext(" ----- start ---- ");
				}
			}).subscribeOn(Schedulers.io()).subscribe(new Observer() {
				@Override
				public void onSubscribe(@NotNull Disposable d) {

				}

				@Override
				public void onNext(@NotNull Object value) {
					LogUtil.info(LOG_TAG, value);
					startPending = false;
				}

				@Override
				public void onError(@NotNull Throwable e) {

				}

				@Override
				public void onComplete() {

				}
			});

			marketObservable = Observable.create(new ObservableOnSubscribe() {
				@Override
				public void subscribe(@NotNull ObservableEmitter e) throws Exception {
					e.onNext("---");
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
		}
	}

	/**
	 * The listener is replaced even when no ids are given, so a call with no ids only installs a
	 * listener. All ids go out in one subscribe command.
	 */
	public void subscribe(QuotaListener listener, String... ids) {
		this.listener = listener;

		if (ids.length == 0) {
			return;
		}

		List<MktSubscribeRequest> list = new ArrayList<>();
		for (String id : ids) {
			list.add(new MktSubscribeRequest(id));
		}

		Observable.just(list).map(new Function() {
			@Override
			public Object apply(@NotNull Object value) throws Exception {
				// The cast holds because the list is created as an ArrayList above.
				return subscribeMarketData((ArrayList<MktSubscribeRequest>) value);
			}

			public Object subscribeMarketData(@NotNull ArrayList<MktSubscribeRequest> mktSubscribeRequests) throws Exception {
				TmsCmdFactory.newSubMarketDataCmd(mktSubscribeRequests).execute();
				return "subscribeQuota";
			}
		}).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {

			@Override
			public void onSubscribe(@NotNull Disposable d) {

			}

			@Override
			public void onNext(@NotNull Object value) {
				LogUtil.info(LOG_TAG, "onNext = " + value);
			}

			@Override
			public void onError(@NotNull Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	public void unsubscribe(String... ids) {

		List<MktUnSubscribeRequest> list = new ArrayList<>();
		for (String id : ids) {
			list.add(new MktUnSubscribeRequest(id));
		}
		// Cleared before the cancel command runs, so market data arriving in the meantime is
		// dropped.
		listener = null;

		Observable.just(list).map(new Function() {
			@Override
			public Object apply(@NotNull Object value) throws Exception {
				return unsubscribeMarketData((ArrayList<MktUnSubscribeRequest>) value);
			}

			public Object unsubscribeMarketData(@NotNull ArrayList<MktUnSubscribeRequest> unSubscribeRequests) throws Exception {
				TmsCmdFactory.cancelSubMarketDataCmd(unSubscribeRequests).execute();
				return "unSubscribeQuota";
			}
		}).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {

			@Override
			public void onSubscribe(@NotNull Disposable d) {

			}

			@Override
			public void onNext(@NotNull Object value) {
				LogUtil.info(LOG_TAG, "onNext = " + value);
			}

			@Override
			public void onError(@NotNull Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	public void shutdown() {
		// Reset so the first activation after restarting logs in without a reconnect notice.
		activeCount = 0;

		// Blocks start until dispatchCommand sees the shutdown result.
		isShutDown = true;
		dispatchCommand("shutDown");
	}

	public void onLaunch() {
		dispatchCommand("launch");
	}

	/**
	 * onActive passes the connected address here, and newLoginCmd receives it as its first
	 * argument.
	 */
	private void login(String token) {
		Observable.just(token).map(new Function() {
			@Override
			public Object apply(@NotNull Object value) throws Exception {
				return runLogin((String) value);
			}

			public Object runLogin(@NotNull String token) throws Exception {
				TmsCmdFactory.newLoginCmd(token, buildLoginRequest()).execute();
				return "userLaunch";
			}
		}).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {

			@Override
			public void onSubscribe(@NotNull Disposable d) {

			}

			@Override
			public void onNext(@NotNull Object value) {
				LogUtil.info(LOG_TAG, "onNext = " + value);
			}

			@Override
			public void onError(@NotNull Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	public void exit() {
		dispatchCommand("exit");
	}

	public void onOtherLaunch() {
		dispatchCommand("otherLaunch");
	}

	/**
	 * Runs the command matching the name on an io thread; an unknown name does nothing and yields
	 * an empty string. exit and otherLaunch send the same logout and differ only in the logged
	 * result.
	 */
	private void dispatchCommand(String command) {
		Observable.just(command).map(new Function() {
			@Override
			public Object apply(@NotNull Object value) throws Exception {
				return runCommand((String) value);
			}

			public Object runCommand(@NotNull String command) throws Exception {
				Object result = "";
				switch (command) {
					case "exit":
						TmsCmdFactory.loginOutCmd(buildLoginRequest()).execute();
						result = "userExit";
						break;
					case "otherLaunch":
						TmsCmdFactory.loginOutCmd(buildLoginRequest()).execute();
						result = "userOtherLaunch";
						break;
					case "launch":
						TmsCmdFactory.newLoginCmd(buildLoginRequest()).execute();
						result = "userLaunch";
						break;
					case "shutDown":
						TmsCmdFactory.shutdown();
						result = "shutDown";
						break;
				}

				return result;
			}
		}).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {

			@Override
			public void onSubscribe(@NotNull Disposable d) {

			}

			@Override
			public void onNext(@NotNull Object value) {
				LogUtil.info(LOG_TAG, "onNext = " + value);
				// Only the shutdown result clears isShutDown here. A start requested meanwhile is
				// rerun on this io thread.
				if ("shutDown".equals(value)) {
					isShutDown = false;
					if (startPending) {
						start();
					}
				}
			}

			@Override
			public void onError(@NotNull Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Collects app version and device details for login and logout, with a fixed login-mode text.
	 */
	private LoginRequest buildLoginRequest() {

		LoginRequest loginRequest = new LoginRequest();

		String version = AppInfoUtils.getVersionName(App.getInstance());
		String ip = DeviceInfo.getIpAddress();
		String imei = DeviceInfo.getImei();
		String deviceName = DeviceInfo.getDeviceModel();
		String operator = DeviceInfo.getCarrierOperator();

		loginRequest.setRecordAccessMode(DeviceInfo.getAccessMode(App.getInstance()));
		loginRequest.setRecordVersion(version);
		loginRequest.setRecordIP(ip);
		loginRequest.setRecordCarrierOperator(operator);

		loginRequest.setRecordLoginMode("手机号登录");
		loginRequest.setRecordImei(imei);
		loginRequest.setRecordDevice(deviceName);

		return loginRequest;
	}

	/**
	 * Creates a new Netty client on each call, and every client shares marketListener. The servers
	 * go into a HashSet before start. An exception is printed and swallowed, so a failed connect
	 * is not retried here.
	 */
	private void connect(List<QuotaServer> quotaServers) {

		LogUtil.info(LOG_TAG, "quotaServers = " + quotaServers);

		NettyTcpClientStartup nettyTcpClientStartup = new NettyTcpClientStartup(marketListener);
		try {
			Set<QuotaServer> quotaServerSet = new HashSet<>();
			if (CollectionUtil.isNotEmpty(quotaServers)) {
				quotaServerSet.addAll(quotaServers);
			} else {
				// Fallback when no addresses are available: the tms.host system property or the
				// built-in host, on port 20000.
				QuotaServer quotaServer = new QuotaServer(System.getProperty("tms.host", "203.0.113.10"), 20000);
				quotaServerSet.add(quotaServer);
			}

			// The session token is set before start, so it is in place when the connection opens.
			nettyTcpClientStartup.setToken(UserSession.getInstance().getToken());
			nettyTcpClientStartup.start(quotaServerSet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Netty client calls these methods. Market data and commands are re-emitted on the main
	 * thread through marketObservable before reaching the listener.
	 */
	private MarketDataListener marketListener = new MarketDataListener() {

		@Override
		public void onMarketData(final String jsonStr) {
			LogUtil.info(LOG_TAG, "  <<--  " + jsonStr);
			marketObservable.subscribe(new Observer() {
				@Override
				public void onSubscribe(@NotNull Disposable d) {

				}

				@Override
				public void onNext(@NotNull Object value) {
					// The listener is read when the main-thread item arrives, so a message is
					// dropped if unsubscribe cleared the listener in between.
					if (listener != null)
						listener.onMarketData(jsonStr);
				}

				@Override
				public void onError(@NotNull Throwable e) {

				}

				@Override
				public void onComplete() {

				}
			});

		}

		@Override
		public void onActive(String address) {
			LogUtil.info(LOG_TAG, "onActive = " + address);
			// The first activation after startup or shutdown only logs in; later activations also
			// report a reconnect.
			if (activeCount > 0 && listener != null) {
				listener.onReconnect();
			}
			activeCount++;

			login(address);

		}

		@Override
		public void onInactive(String address) {
			LogUtil.info(LOG_TAG, "onInactive = " + address);
		}

		@Override
		public void onError(String msg) {
			LogUtil.info(LOG_TAG, "onError = " + msg);
		}

		@Override
		public void onCmd(final String jsonStr) {
			LogUtil.info(LOG_TAG, "onCmd <<-- " + jsonStr);
			marketObservable.subscribe(new Observer() {
				@Override
				public void onSubscribe(@NotNull Disposable d) {

				}

				@Override
				public void onNext(@NotNull Object value) {
					if (listener != null)
						listener.onCommand(jsonStr);
				}

				@Override
				public void onError(@NotNull Throwable e) {

				}

				@Override
				public void onComplete() {

				}
			});

		}
	};
}
