/*
 * Uploads the logged-in user's locally stored run records and their GPS points to the server, and
 * deletes local runs that are done. An upload picks runs with distance over 1000 and upStatus 1, 2
 * or 4. A run with no remote id is first created on the server by uploadRunAndGpsRecord, which
 * stores the returned id with upStatus 2. Both paths then reach uploadGpsRecord, which sends
 * unsent points in batches of at most 1000, calling itself again from the success callback until
 * none remain. It then marks the run upStatus 3 and posts "uploadCompete" on the EventBus. A clear
 * deletes the user's upStatus 3 runs and their points.
 */
package com.pelmetro.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.request.GpsRecordCreateRequest;
import com.pelmetro.app.api.request.RunRecordCreateRequest;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.NetworkUtils;
import com.pelmetro.app.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.simple.eventbus.EventBus;

public class UpDriveHistoryIntentService extends IntentService
{
	private static final String ACTION_UPLOAD = "com.pelmetro.app.service.action.UPLOAD";
	private static final String ACTION_CLEAR  = "com.pelmetro.app.service.action.CLEAR";

	/**
	 * Both values are read once when the service instance is constructed; a userId of 0 makes both
	 * handlers do nothing.
	 */
	private DbUtils             dbUtils       = App.getInstance().getDbUtils();
	private long                userId        = App.getInstance().getLoginUid();

	public UpDriveHistoryIntentService()
	{
		super("UpDriveHistoryIntentService");

	}

	/**
	 * Starts this service to perform action clear. If
	 * the service is already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void startActionClear ( Context context )
	{
		Intent intent = new Intent(context, UpDriveHistoryIntentService.class);
		intent.setAction(ACTION_CLEAR);
		context.startService(intent);
	}

	/**
	 * Starts this service to perform action upload. If
	 * the service is already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void startActionUpload ( Context context )
	{
		// With no network the request is dropped rather than queued, so callers must trigger it
		// again later.
		if ( NetworkUtils.isNetworkAvailable() )
		{
			Intent intent = new Intent(context, UpDriveHistoryIntentService.class);
			intent.setAction(ACTION_UPLOAD);
			context.startService(intent);
		}
	}

	/**
	 * IntentService runs this on its worker thread, one intent at a time; a null intent or any
	 * other action is ignored.
	 */
	@Override
	protected void onHandleIntent ( Intent intent )
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ( ACTION_UPLOAD.equals(action) )
			{
				handleActionUpload();
			} else if ( ACTION_CLEAR.equals(action) )
			{
				handleActionClear();
			}
		}
	}

	/**
	 * Handle action upload in the provided background thread with the provided
	 * parameters.
	 */
	private void handleActionUpload ()
	{
		if ( userId != 0 )
		{
			List<RunRecord> runRecords = new ArrayList<RunRecord>();
			try
			{
				// Only runs longer than 1000 that are not yet at upStatus 3 are picked; if the
				// query throws, the empty list stays and nothing is sent.
				runRecords = dbUtils.findAll(
						Selector.from(RunRecord.class).where("userID", "=", userId)
								.and("upStatus", "IN", new int[] { 1, 2, 4 })
								.and("distance", ">", 1000));
			} catch ( DbException e )
			{
				e.printStackTrace();
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
			if ( runRecords != null && runRecords.size() != 0 )
			{
				for ( int i = 0; i < runRecords.size(); i++ )
				{
					RunRecord record = runRecords.get(i);
					long recordId = record.get_id();
					long remoteId = record.getRemoteId();
					// A remote id of 0 means the run itself does not yet exist on the server, so
					// it must be created before its points can refer to it.
					if ( remoteId == 0 )
					{
						uploadRunAndGpsRecord(record);
					} else
					{
						uploadGpsRecord(recordId, remoteId);
					}
				}
			}

		}
	}

	private void handleActionClear ()
	{
		if ( userId != 0 )
		{
			List<RunRecord> runRecords = new ArrayList<RunRecord>();
			try
			{
				// Matches the user's runs with upStatus 3, plus any ended run shorter than 1000,
				// without a user filter on that second part.
				runRecords = dbUtils.findAll(Selector.from(RunRecord.class).where(WhereBuilder.b()
						.expr("(userID = " + userId + " and upStatus = 3)"
								+ " or (isEnd = 1 and distance < 1000)")));
			} catch ( DbException e )
			{
				e.printStackTrace();
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
			if ( runRecords != null && runRecords.size() != 0 )
			{
				for ( int i = 0; i < runRecords.size(); i++ )
				{
					RunRecord record = runRecords.get(i);
					long recordId = record.get_id();
					try
					{
						// Points go first, then the run row; a DbException on either skips only
						// this record and the loop goes on.
						clearGpsRecords(recordId);
						dbUtils.deleteById(RunRecord.class, recordId);
					} catch ( DbException e )
					{
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * 上传GPS记录
	 * 
	 * @param recordId
	 *            本地跑步记录ID
	 * @param remoteId
	 *            服务器跑步记录ID
	 */
	private void uploadGpsRecord ( final long recordId, final long remoteId )
	{
		List<GpsRecord> gpsRecords = new ArrayList<GpsRecord>();
		long count = 0;
		// Held in a one-element array so the anonymous response handler below can read the value
		// decided here.
		final boolean[] hasMore = { false };
		try
		{
			count = dbUtils.count(Selector.from(GpsRecord.class)
					.where("runRecordId", "=", recordId).and("upStatus", "=", 0));
			if ( count > 0 )
			{
				// Example: 2500 pending points send 1000 with hasMore set; the recursive call
				// counts 1500 and sends 1000 more; then 500 are sent with hasMore false, and the
				// run is finalised.
				if ( count > 1000 )
				{
					hasMore[0] = true;
					gpsRecords = dbUtils.findAll(Selector.from(GpsRecord.class)
							.where("runRecordId", "=", recordId).and("upStatus", "=", 0).limit(1000));
				} else
				{
					gpsRecords = dbUtils.findAll(Selector.from(GpsRecord.class)
							.where("runRecordId", "=", recordId).and("upStatus", "=", 0));
				}
			} else
			{
				// No points are pending, so an ended run that already has a remote id is marked
				// upStatus 3 at once and the completion event is posted.
				RunRecord mainRecord = dbUtils.findById(RunRecord.class, recordId);
				if ( mainRecord != null && mainRecord.isEnd() && mainRecord.getRemoteId() > 0 )
				{
					mainRecord.setUpStatus(3);
					dbUtils.update(mainRecord, "upStatus");
					EventBus.getDefault().post(recordId + "", "uploadCompete");
				}
			}

		} catch ( DbException e )
		{
			e.printStackTrace();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		String gpsRecordListStr = null;
		if ( gpsRecords != null && gpsRecords.size() > 0 )
		{
			LogUtils.logInfo("GPSUPLOAD", "count=" + count);
			LogUtils.logInfo("GPSUPLOAD", "gpsRecords=" + gpsRecords.toString());
			gpsRecordListStr = JSONArray.toJSONString(gpsRecords);
		}
		if ( !StringUtils.isBlank(gpsRecordListStr) )
		{
			GpsRecordCreateRequest request = new GpsRecordCreateRequest(1200018);
			request.localOnly = true;
			request.setRunRecordId(remoteId);
			request.setGpsRecordList(gpsRecordListStr);

			final List<GpsRecord> finalGpsRecords = gpsRecords;

			request.setHandler(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess ( int statusCode, Header[] headers, byte[] responseBody )
				{
					boolean success = false;
					try
					{
						String responseStr = new String(responseBody, "utf-8");
						JSONObject obj = JSONObject.parseObject(responseStr);
						int code = obj.getIntValue("code");
						LogUtils.logInfo("HttpClient", "code=" + code);
						LogUtils.logInfo("HttpClient", "obj=" + obj.toJSONString());
						// Only a JSON body with code 0 counts as success; an unparseable body
						// leaves the points at upStatus 0, so the next upload resends them.
						if ( code == 0 )
						{
							success = true;
						}
					} catch ( Exception e )
					{
						e.printStackTrace();
					}
					if ( success )
					{
						if ( finalGpsRecords != null && finalGpsRecords.size() > 0 )
						{
							for ( int i = 0; i < finalGpsRecords.size(); i++ )
							{
								finalGpsRecords.get(i).setUpStatus(1);
							}
							try
							{
								// Setting upStatus 1 on the sent points keeps them out of the next
								// count, which is what lets the recursion move on to the next
								// batch.
								dbUtils.updateAll(finalGpsRecords);
								if ( !hasMore[0] )
								{
									RunRecord mainRecord = dbUtils.findById(RunRecord.class,
											recordId);

									// Fetches the RunRecord first by "id" with the descending flag
									// set, used to tell whether this run is still the newest one.
									RunRecord openNewRecord = App.getInstance()
											.getDbUtils()
											.findFirst(
													Selector.from(RunRecord.class).orderBy("id",
															true));
									if ( mainRecord != null )
									{
										long elapsedMillis = DateUtils.currentTimeMillis()
												- mainRecord.getStartTime();
										// The run is closed when it has ended, when a newer run
										// exists, or when it started more than 24 * 60 * 60 * 1000
										// = 86,400,000 ms ago.
										if ( mainRecord.isEnd() || openNewRecord.get_id() != mainRecord.get_id()
												|| elapsedMillis > 24 * 60 * 60 * 1000 )
										{
											mainRecord.setEnd(true);
											mainRecord.setUpStatus(3);
											dbUtils.update(mainRecord);
										}
									}
									// Posted even if the run was not closed, so listeners hear of
									// each finished upload pass.
									EventBus.getDefault().post(recordId + "", "uploadCompete");
								} else
								{
									uploadGpsRecord(recordId, remoteId);// 还有未上传的GPS记录，继续上传
								}
							} catch ( DbException e )
							{
								e.printStackTrace();
							}
						}
					}
				}

				// A failure changes nothing, so the points stay pending and are retried on a later
				// upload.
				@Override
				public void onFailure ( int statusCode, Header[] headers, byte[] responseBody,
						Throwable error )
				{

				}
			});
			App.getInstance().getApiClient().sendPost(request);
		}
	}

	/**
	 * 上传跑步记录同时上传GPS记录
	 * 
	 * @param record
	 */
	private void uploadRunAndGpsRecord ( RunRecord record )
	{
		// Sends the run's summary fields; on success the response's "result" field is taken as the
		// server-side run id.
		final long recordId = record.get_id();
		RunRecordCreateRequest request = new RunRecordCreateRequest(
				1200017);
		request.localOnly = true;
		request.setDistance(record.getDistance());
		request.setDuration(record.getDuration());
		request.setStartTime(record.getStartTime());
		request.setEndTime(record.getEndTime());
		request.setSpeedAvg(record.getSpeedAvg());
		request.setSpeedHigher(record.getSpeedHigher());
		request.setStartLongitude(record.getStartLongitude());
		request.setStartLatitude(record.getStartLatitude());
		request.setEndLongitude(record.getEndLongitude());
		request.setEndLatitude(record.getEndLatitude());
		request.setHandler(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess ( int statusCode, Header[] headers, byte[] responseBody )
			{
				boolean success = false;
				long remoteId = 0;
				try
				{
					String responseStr = new String(responseBody, "utf-8");
					JSONObject obj = JSONObject.parseObject(responseStr);
					int code = obj.getIntValue("code");
					LogUtils.logInfo("HttpClient", "code=" + code);
					LogUtils.logInfo("HttpClient", "uploadRunAndGpsRecord obj=" + obj.toJSONString());
					if ( code == 0 )
					{
						success = true;
						remoteId = obj.getLongValue("result");
					}
				} catch ( Exception e )
				{
					e.printStackTrace();
					LogUtils.logErrorText("gps", "uploadRunAndGpsRecord exce");
				}
				if ( success )
				{
					// Saving the remote id and upStatus 2 before sending points means a later
					// upload takes the uploadGpsRecord path instead of creating the run again.
					if ( remoteId > 0 )
					{

						try
						{
							RunRecord record = dbUtils.findById(RunRecord.class, recordId);
							record.setUpStatus(2);
							record.setRemoteId(remoteId);
							dbUtils.update(record);
							uploadGpsRecord(recordId, remoteId);
						} catch ( DbException e )
						{
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure ( int statusCode, Header[] headers, byte[] responseBody,
					Throwable error )
			{

			}
		});
		App.getInstance().getApiClient().sendPost(request);
	}

	/**
	 * Removes every GPS point of the run, whatever its upStatus.
	 */
	private void clearGpsRecords ( long recordId ) throws DbException
	{
		dbUtils.delete(GpsRecord.class, WhereBuilder.b("runRecordId", "=", recordId));
	}

}
