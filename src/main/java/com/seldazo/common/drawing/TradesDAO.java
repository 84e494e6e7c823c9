package com.seldazo.common.drawing;

import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.TradeBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Static helpers that read and write TradeBean rows and move FtDrawingBean sheets along grid x
 * when trades are added or reordered. Methods that take a Session work inside the caller's
 * transaction and leave the commit to the caller.
 */
public class TradesDAO {

	private static Logger logger = Logger.getLogger(TradesDAO.class);

	/**
	 * Saves the newly added trade (the first one with id 0) and moves the sheets of the trades
	 * following it to the grid x matching their new order.
	 *
	 * @param changedTradeLst
	 * @param originalOrderdList
	 */
	public static void addTrade(TradeBean[] changedTradeLst, TradeBean[] originalOrderdList) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.addTrade() - invoked.");
		}

		Session mySession = SessionManager.getSession();
		Transaction myTran = mySession.beginTransaction();

		try {
			TradeBean[] newSyncTrades = new TradeBean[1];
			int positionOfAddition = 1; // 1-based position of the added trade within the change list
			int newSyncIdx = 0;
			// Only the first trade with id 0 is taken, because the loop stops there.
			for (TradeBean changedTrade : changedTradeLst) {
				if (changedTrade.getId() == 0) { // a new trade has id 0
					newSyncTrades[newSyncIdx] = changedTrade;
					break;
				} else {
					positionOfAddition++;
				}
			} // for

			// This method's session and transaction are passed in, so the new trade and the sheet
			// moves commit or roll back together.
			saveOutOfSyncTradeList(newSyncTrades, mySession, myTran); // this sets sync = false for the added trade
			// if the new trade was added to the end of the list, then all sheets already have proper orders
			int sizeOfSheetUpdateList = changedTradeLst.length - positionOfAddition;
			if (sizeOfSheetUpdateList == 0) {
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.addTrade() - trade was added to the end of the list... no need to update sheets!");
				}
			} else {
				int j = 0;
				TradeBean[] sheetsInvalidTradeList = new TradeBean[sizeOfSheetUpdateList]; // these trades will have to have their sheets updated
				for (int i = 0; i < changedTradeLst.length; i++) { // note: start with 0, not 1!
					if (i > positionOfAddition - 1) { // changedTrades[0] corresponds with list index 0, so subtract 1
						if (logger.isInfoEnabled()) {
							logger.info("TradesDAO.addTrade() - trade idx = [" + i + "], being placed in [" + j + "], for newSize = [" + sizeOfSheetUpdateList + "]");
						}
						sheetsInvalidTradeList[j] = changedTradeLst[i];
						j++;
					}
				} // for all the changed trades

				// collect the sheets of every following trade, by the trade's current order
				HashMap<Integer, String> tradeIDToInClauseMap = new HashMap<Integer, String>(); // tradeId = and inclause String
				int idx = 0;
				// Sheet ids for every following trade are gathered before any sheet moves. A trade
				// with order n moves its sheets from grid x n to n + 1, and the next trade looks
				// up grid x n + 1. If lookups and moves were interleaved, the sheets just moved
				// would be found again and shifted twice.
				for (TradeBean invalidTrade : sheetsInvalidTradeList) {
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.addTrade() - checking id = [" + invalidTrade.getId() + "] to see if it has to be updated... its current order is [" + invalidTrade.getOrder() + "]");
					}
					// The lookup uses the order itself as grid x, while the target below is order
					// + 1. A trade with order 4 finds its sheets at grid x 4 and moves them to 5,
					// so each following trade's sheets shift one column right.
					int newGridX = invalidTrade.getOrder();
					StringBuilder inClause = new StringBuilder();
					inClause.append("in ( ");

					Query hqx = mySession.createQuery(" from FtDrawingBean as sheetBean where sheetBean.idProj = ? and sheetBean.grid_x = ?");
					hqx.setInteger(0, invalidTrade.getProj_id());
					hqx.setInteger(1, newGridX);
					List<FtDrawingBean> affectedBeanList = (List<FtDrawingBean>) hqx.list();
					// A trade with no sheets at that grid x gets no map entry and therefore no
					// sheet update, but its order is still saved below.
					if (affectedBeanList.size() != 0) {
						for (int i = 0; i < affectedBeanList.size(); i++) {
							inClause.append(affectedBeanList.get(i).getId());
							if (i + 1 < affectedBeanList.size()) {
								inClause.append(", ");
							}
						} // for
						inClause.append(" )");

						if (logger.isInfoEnabled()) {
							logger.info("TradesDAO.saveRearrangedTrades() - inclause for id = [" + invalidTrade.getId() + "], order = [" + newGridX + "] - '" + inClause.toString() + "'");
						}
						tradeIDToInClauseMap.put(invalidTrade.getId(), inClause.toString());
					} // if (affectedBeanList.size() != 0)
				} // for (TradeBean invalidTrade : sheetsInvalidTradeList)

				// The pre and post tests only read and log. Their queries run even when info
				// logging is off.
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Start Pre test ]==========================================\n");
				}
				// "before" diagnostic test

				Set<Integer> tradeIDs = tradeIDToInClauseMap.keySet();
				for (Integer oId : tradeIDs) {
					StringBuilder tempBuf = new StringBuilder();
					tempBuf.append(" from FtDrawingBean as sheetbean where sheetbean.id ");
					tempBuf.append(tradeIDToInClauseMap.get(oId));

					// execute the query
					Query query = mySession.createQuery(tempBuf.toString());
					List<FtDrawingBean> intermediateList = query.list();

					StringBuilder out = new StringBuilder();
					out.append("For trade id = [");
					out.append(oId);
					out.append("], sheet's gridX = [");

					for (int i = 0; i < intermediateList.size(); i++) {
						out.append(intermediateList.get(i).getGrid_x());
						if (i + 1 < intermediateList.size()) {
							out.append(",");
						}
					}
					out.append("]");
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.saveRearrangedTrades() - " + out.toString());
					}
				} // for
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Finish Pre test ]==========================================\n");
				}


				// update the sheets to reflect the new order of each following trade
				for (TradeBean changedTrade : sheetsInvalidTradeList) {
					String tradeIdInClause = tradeIDToInClauseMap.get(changedTrade.getId());
					if (tradeIdInClause != null && tradeIdInClause.trim().length() > 0) {
						int newOrder = changedTrade.getOrder() + 1; // grid x is one higher than the order

						StringBuilder tempBuf = new StringBuilder();
						tempBuf.append(" from FtDrawingBean as sheetbean where sheetbean.id ");
						tempBuf.append(tradeIdInClause);
						if (logger.isInfoEnabled()) {
							logger.info("TradesDAO.saveRearrangedTrades() - executing hql = [" + tempBuf.toString() + "]");
						}
						Query query = mySession.createQuery(tempBuf.toString());
						List<FtDrawingBean> affectedBeanList = query.list();
						for (int i = 0; i < affectedBeanList.size(); i++) {
							// Sheets already at the target grid x are left alone, so their sync
							// flag and last-modified date stay as they were.
							FtDrawingBean sheetBean = affectedBeanList.get(i);
							// check again to make sure we need to update the sheet
							if (newOrder != sheetBean.getGrid_x()) {
								if (logger.isInfoEnabled()) {
									logger.info("TradesDAO.saveRearrangedTrades() - setting grid x from [" + sheetBean.getGrid_x() + "] to [" + newOrder + "]");
								}
								sheetBean.setGrid_x(newOrder);
								sheetBean.setInSync(0);
								sheetBean.setDate_last_modified(new Date(System.currentTimeMillis()));
								mySession.update(sheetBean);
							}
						} // for query result size()
					} // if we got some good intermediate data

					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.addTrade() - updating id = [" + changedTrade.getId() + "] with order = [" + changedTrade.getOrder() + "]");
					}

					// Every following trade is saved with its order, whether or not it had sheets.
					// Trades before the added one are not written here.
					mySession.update(changedTrade);
				}

				// This test reads through the same session, so it shows the changed grid x values
				// before the commit.
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Start Post test ]==========================================\n");
				}
				// "after" diagnostic test
				for (Integer oId : tradeIDs) {
					StringBuilder tempBuf = new StringBuilder();
					tempBuf.append(" from FtDrawingBean as sheetbean where sheetbean.id ");
					tempBuf.append(tradeIDToInClauseMap.get(oId));

					// execute the query
					Query query = mySession.createQuery(tempBuf.toString());
					List<FtDrawingBean> intermediateList = query.list();

					StringBuilder out = new StringBuilder();
					out.append("For trade id = [");
					out.append(oId);
					out.append("], sheet's gridX = [");

					for (int i = 0; i < intermediateList.size(); i++) {
						out.append(intermediateList.get(i).getGrid_x());
						if (i + 1 < intermediateList.size()) {
							out.append(",");
						}
					}
					out.append("]");
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.saveRearrangedTrades() - " + out.toString());
					}
				} // for
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Finish Post test ]==========================================\n");
				}
			}

			myTran.commit();

			SessionManager.closeSession();
		} catch (Exception e) {
			// Any failure rolls back the added trade together with the sheet moves, closes the
			// session and rethrows.
			e.printStackTrace();

			// Rollback in case of an error occured
			myTran.rollback();

			SessionManager.closeSession();

			throw e;
		}
	}

	/**
	 * Saves the rearranged trades. The sheets are looked up by the grid x of each trade's original order
	 * and then moved to the grid x of the trade's changed order. The sheets' grid x values are logged
	 * before and after the update.
	 *
	 * @param changedTradeLst
	 * @param originalOrderdList
	 */
	public static void saveRearrangedTrades(TradeBean[] changedTradeLst, TradeBean[] originalOrderdList) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.saveRearrangedTrades() - invoked.");
		}

		Session mySession = SessionManager.getSession();
		Transaction myTran = mySession.beginTransaction();

		try {
			// first, collect the sheets of each trade by its original order
			HashMap<Integer, String> tradeIDToInClauseMap = new HashMap<Integer, String>(); // tradeId = and inclause String
			// All lookups by original order finish before any sheet moves. Take two trades
			// swapping orders 1 and 2. If the first trade's sheets moved from grid x 2 to 3 first,
			// the second trade's lookup at grid x 3 would also pick them up and send them back to
			// 2.
			for (TradeBean changedTrade : originalOrderdList) {
				// For example, an original order of 2 gives grid x 3.
				int newGridX = changedTrade.getOrder() + 1; // grid x is one higher than the order
				StringBuilder inClause = new StringBuilder();
				inClause.append("in ( ");
				Query hqx = mySession.createQuery(" from FtDrawingBean as sheetBean where sheetBean.idProj = ? and sheetBean.grid_x = ?");
				hqx.setInteger(0, changedTrade.getProj_id());
				hqx.setInteger(1, newGridX);
				List<FtDrawingBean> affectedBeanList = (List<FtDrawingBean>) hqx.list();
				if (affectedBeanList.size() != 0) {
					for (int i = 0; i < affectedBeanList.size(); i++) {
						inClause.append(affectedBeanList.get(i).getId());
						if (i + 1 < affectedBeanList.size()) {
							inClause.append(", ");
						}
					} // for
					inClause.append(" )");
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.saveRearrangedTrades() - inclause for id = [" + changedTrade.getId() + "], order = [" + newGridX + "] - '" + inClause.toString() + "'");
					}
					tradeIDToInClauseMap.put(changedTrade.getId(), inClause.toString());
				} // if (affectedBeanList.size() != 0)
			} // for (TradeBean changedTrade : originalOrderdList)

			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Start Pre test ]==========================================\n");
			}
			// the "before" diagnostic test
			Set<Integer> tradeIDs = tradeIDToInClauseMap.keySet();
			for (Integer oId : tradeIDs) {
				StringBuilder tempBuf = new StringBuilder();
				tempBuf.append(" from FtDrawingBean as sheetbean where sheetbean.id ");
				tempBuf.append(tradeIDToInClauseMap.get(oId));

				// execute the query
				Query query = mySession.createQuery(tempBuf.toString());
				List<FtDrawingBean> intermediateList = query.list();

				StringBuilder out = new StringBuilder();
				out.append("For trade id = [");
				out.append(oId);
				out.append("], sheet's gridX = [");

				for (int i = 0; i < intermediateList.size(); i++) {
					out.append(intermediateList.get(i).getGrid_x());
					if (i + 1 < intermediateList.size()) {
						out.append(",");
					}
				}
				out.append("]");
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.saveRearrangedTrades() - " + out.toString());
				}
			} // for
			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Finish Pre test ]==========================================\n");
			}

			// update the sheets to reflect the new order
			for (TradeBean changedTrade : changedTradeLst) {
				// A trade that is absent from the original list, or has no sheets, has no entry
				// here, but it is still saved below with its new order.
				String tradeIdInClause = tradeIDToInClauseMap.get(changedTrade.getId());
				if (tradeIdInClause != null && tradeIdInClause.trim().length() > 0) {
					// A trade moved from order 2 to order 0 gets its sheets moved from grid x 3 to
					// 1.
					int newOrder = changedTrade.getOrder() + 1; // grid x is one higher than the order

					StringBuilder tempBuf = new StringBuilder();
					tempBuf.append(" from FtDrawingBean as sheetbean where sheetbean.id ");
					tempBuf.append(tradeIDToInClauseMap.get(changedTrade.getId()));
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.saveRearrangedTrades() - executing hql = [" + tempBuf.toString() + "]");
					}
					Query query = mySession.createQuery(tempBuf.toString());

					List<FtDrawingBean> affectedBeanList = query.list();
					for (int i = 0; i < affectedBeanList.size(); i++) {
						FtDrawingBean sheetBean = affectedBeanList.get(i);
						// check again to make sure we need to update the sheet
						if (newOrder != sheetBean.getGrid_x()) {
							if (logger.isInfoEnabled()) {
								logger.info("TradesDAO.saveRearrangedTrades() - setting grid x from [" + sheetBean.getGrid_x() + "] to [" + newOrder + "]");
							}
							sheetBean.setGrid_x(newOrder);
							sheetBean.setInSync(0);
							sheetBean.setDate_last_modified(new Date(System.currentTimeMillis()));
							mySession.saveOrUpdate(sheetBean);
						}
					} // for query result size()
				} // if we got some good intermediate data

				mySession.saveOrUpdate(changedTrade);
			} // for all the changed lst items

			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Start Post test ]==========================================\n");
			}
			// the "after" diagnostic test
			for (Integer oId : tradeIDs) {
				StringBuilder tempBuf = new StringBuilder();
				tempBuf.append(" from FtDrawingBean as sheetbean where sheetbean.id ");
				tempBuf.append(tradeIDToInClauseMap.get(oId));

				// execute the query
				Query query = mySession.createQuery(tempBuf.toString());
				List<FtDrawingBean> intermediateList = query.list();

				StringBuilder out = new StringBuilder();
				out.append("For trade id = [");
				out.append(oId);
				out.append("], sheet's gridX = [");

				for (int i = 0; i < intermediateList.size(); i++) {
					out.append(intermediateList.get(i).getGrid_x());
					if (i + 1 < intermediateList.size()) {
						out.append(",");
					}
				}
				out.append("]");
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.saveRearrangedTrades() - " + out.toString());
				}
			} // for
			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.saveRearrangedTrades() -\n\n==========================================[ Finish Post test ]==========================================\n");
			}

			myTran.commit();

			SessionManager.closeSession();

		} catch (Exception e) {
			// Any failure undoes all sheet moves and trade saves of this call, closes the session
			// and rethrows.
			e.printStackTrace();
			// Rollback in case of an error occured
			myTran.rollback();

			SessionManager.closeSession();
			throw e;
		}
	}

	/**
	 * Saves the given trades as out of sync. Creation and modification dates are set here;
	 * a trade with id 0 gets the next free negative id.
	 *
	 * If no session is passed in, a session is opened, committed and closed here.
	 *
	 * @param trades
	 * @param session
	 * @param transaction
	 */
	public static void saveOutOfSyncTradeList(TradeBean[] trades, Session session, Transaction transaction) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.saveOutOfSyncTradeList() - invoked.");
		}

		// When a session is passed in, nothing is committed here, and the caller's transaction
		// decides.
		boolean localSessionStarted = false;
		if (session == null) {
			session = SessionManager.getSession();
			transaction = session.beginTransaction();
			localSessionStarted = true;
		}

		// One timestamp is used for the whole batch, so every trade saved in one call gets the
		// same last-modified date.
		long timeNow = System.currentTimeMillis();
		for (TradeBean trade : trades) {


			// An existing creation date is kept. Only the modified date and the sync flag are
			// reset every time.
			if (trade.getDate_created() == null) {
				trade.setDate_created(new Date(timeNow));
			}
			trade.setDate_last_modified(new Date(timeNow));
			trade.setInsync(0);

			// a new trade gets an id one below the smallest negative id in the database
			if (trade.getId() == 0) {
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.saveOutOfSyncTradeList() - found a bean in the list that doesn't have an id!");
				}

				// The query sorts ascending, so the first row is already the smallest id, but the
				// loop below still scans them all.
				List<TradeBean> check = session.createQuery(" from TradeBean as tradebean where tradebean.id < 0 order by tradebean.id ").list();
				if (check.size() == 0) {
					trade.setId(-1);
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.saveOutOfSyncTradeList() - no other beans exist with a negative id, setting the new bean's id = [-1]");
					}
				} else {
					// Starting at 0 works because every row here is below zero. Ids -1 and -3 give
					// -3, and the new id becomes -4.
					int currentmin = 0;
					for (TradeBean negativeIdTrade : check) {
						if (logger.isInfoEnabled()) {
							logger.info("TradesDAO.saveOutOfSyncTradeList() - found bean with id = [" + negativeIdTrade.getId() + "]");
						}
						currentmin = Math.min(currentmin, negativeIdTrade.getId());
						if (logger.isInfoEnabled()) {
							logger.info("TradesDAO.saveOutOfSyncTradeList() - after the min op, the smallest id = [" + currentmin + "]");
						}
					}
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.saveOutOfSyncTradeList() - after iteration, the smallest current id = [" + currentmin + "]");
					}
					currentmin -= 1;
					// If the smallest id is Integer.MIN_VALUE, subtracting one wraps to
					// Integer.MAX_VALUE, and this line falls back to -1.
					currentmin = currentmin < 0 ? currentmin : -1;
					if (logger.isInfoEnabled()) {
						logger.info("TradesDAO.saveOutOfSyncTradeList() - finally settling on a new id = [" + currentmin + "]");
					}
					trade.setId(currentmin);
				}
			}
			session.saveOrUpdate(trade);
		}
		if (localSessionStarted) {
			transaction.commit();
			SessionManager.closeSession();
		}
	}

	/**
	 * Replaces the out of sync trades with the ordered list: each out of sync trade whose id differs from
	 * the ordered trade at the same index is deleted, and the ordered trade is saved as in sync.
	 *
	 * If no session is passed in, a session is opened, committed and closed here.
	 *
	 * @param outSyncTradeList
	 * @param orderedTradeList
	 * @param session
	 * @param transaction
	 */
	public static void swapAndSaveInSyncTradeList(TradeBean[] outSyncTradeList, TradeBean[] orderedTradeList, Session session, Transaction transaction) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.swapAndSaveInSyncTradeList() - invoked.");
		}

		boolean localSessionStarted = false;
		if (session == null) {
			session = SessionManager.getSession();
			transaction = session.beginTransaction();
			localSessionStarted = true;
		}

		// Trades are paired by index, so outSyncTradeList needs at least as many entries as
		// orderedTradeList. Extra entries at its end are not touched.
		for (int i = 0; i < orderedTradeList.length; i++) {
			TradeBean oldDBBean = outSyncTradeList[i];
			TradeBean newDBBean = orderedTradeList[i];

			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.swapAndSaveInSyncTradeList() - deleting bean with id  = [" + oldDBBean.getId() + "]");
			}

			// The old row is deleted only when the ids differ. With equal ids the row is just
			// updated below. Pairing -2 with 15 deletes -2 and saves 15 as in sync.
			if (oldDBBean.getId() != newDBBean.getId()) {
				session.delete(oldDBBean);
			}
			long timeNow = System.currentTimeMillis();
			if (newDBBean.getDate_created() == null) {
				newDBBean.setDate_created(new Date(timeNow));
			}

			newDBBean.setDate_last_modified(new Date(timeNow));
			newDBBean.setInsync(1);

			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.swapAndSaveInSyncTradeList() - saving bean with id  = [" + newDBBean.getId() + "]");
			}
			session.saveOrUpdate(newDBBean);
		}
		if (localSessionStarted) {
			transaction.commit();
			SessionManager.closeSession();
		}
	}

	/**
	 * Saves the trade list of a project: stored trades found in the list take its name and order,
	 * stored trades missing from the list are deleted and the remaining list entries are saved.
	 *
	 * If no session is passed in, a session is opened, committed and closed here.
	 *
	 * @param tradeLst
	 * @param session
	 * @param transaction
	 */
	public static void saveTradeList(TradeBean[] tradeLst, Session session, Transaction transaction) {
		boolean localSessionStarted = false;

		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.saveTradeList() - invoked.");
		}
		if (session == null) {
			localSessionStarted = true;
			session = SessionManager.getSession();
			transaction = session.beginTransaction();
		}
		// check to make sure we got something we can use
		if (tradeLst == null || tradeLst[0] == null) {
			return;
		}

		// Every entry is taken to belong to the first entry's project, and only that project's
		// stored trades are compared.
		int proj_id = tradeLst[0].getProj_id();

		// fetch the stored trades for lookup
		List<TradeBean> storedTrades = session.createQuery(" from TradeBean as tradebean where tradebean.proj_id = ? order by tradebean.order").
				setInteger(0, proj_id).
				list();
		if (storedTrades.size() > 0) {
			// a stored trade not found in the list is deleted
			for (int i = 0; i < storedTrades.size(); i++) {
				TradeBean currentBean = storedTrades.get(i);
				boolean deleted = true;
				// Name and order are copied onto the loaded row rather than saving the passed
				// bean, because a Hibernate session refuses a second object with the same id.
				// Matched entries are nulled in the caller's array.
				for (int j = 0; j < tradeLst.length; j++) {
					if (tradeLst[j] != null && tradeLst[j].getId() == currentBean.getId()) {
						currentBean.setName(tradeLst[j].getName());
						currentBean.setOrder(tradeLst[j].getOrder());
						deleted = false;
						session.saveOrUpdate(currentBean);
						tradeLst[j] = null; // clear each one we've found, so only new ones are left to save
					}
				}
				if (deleted) {
					if (logger.isInfoEnabled()) {
						logger.info("FloorsDAO.saveFloorList -  [" + currentBean.getId() + "]");
					}
					session.delete(currentBean);
				}
			}
			// The entries left are those whose id matches no stored trade of this project.
			for (int j = 0; j < tradeLst.length; j++) {
				if (tradeLst[j] != null) {
					session.saveOrUpdate(tradeLst[j]);
				}
			} // for
		} else {
			// we have nothing in the database, just insert
			for (TradeBean currentBean : tradeLst) {
				// With no stored rows, every entry is saved as passed.
				session.saveOrUpdate(currentBean);
				if (logger.isInfoEnabled()) {
					logger.info("FloorsDAO.saveFloorList() - saving floor with id = [" + currentBean.getId() + "]");
				}
			}
		}// if-else
		if (localSessionStarted) {
			transaction.commit();
			SessionManager.closeSession();
		}
	}

	/**
	 * Marks the trade out of sync and saves it in its own transaction. A HibernateException is
	 * logged and rolled back but not rethrown, so the caller sees no failure.
	 */
	public static void saveEditedBean(TradeBean tradeBean) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.saveEditedBean() - invoked.");
		}
		Session mySession = SessionManager.getSession();
		Transaction myTran = mySession.beginTransaction();

		try {
			tradeBean.setInsync(0);
			mySession.saveOrUpdate(tradeBean);
			myTran.commit();

			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.saveEditedBean() - commit successful.");
			}

		} catch (HibernateException he) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("TradesDAO.saveEditedBean() - exception occurred:", he);
			}
			myTran.rollback();
		}
		SessionManager.closeSession();
	}

	public static TradeBean[] getTradesForProject(int proj_id) {
		return getTradesForProject(proj_id, null); // opens and closes its own session
	}

	/**
	 * Works with a pre-existing session; if none is passed in, a session is opened and closed here.
	 *
	 * @param proj_id
	 * @param session
	 * @return copies of the project's trades, or null if there are none
	 */
	public static TradeBean[] getTradesForProject(int proj_id, Session session) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.getTradesForProject() - invoked.");
		}

		boolean localSessionStarted = false;
		if (session == null) {
			localSessionStarted = true;
			// No transaction is begun, because this only reads.
			session = SessionManager.getSession();
		}
		TradeBean[] orderedTrades = null;
		List<TradeBean> trades = session.createQuery(" from TradeBean as tradebean where tradebean.proj_id = ? order by tradebean.order").
				setInteger(0, proj_id).
				list();
		if (trades.size() > 0) {
			// copy the trades out into our results set, don't send entities out into the world
			orderedTrades = new TradeBean[trades.size()];
			// Only id, name, proj_id and order are copied. Dates and the sync flag stay unset on
			// the copies.
			for (int i = 0; i < trades.size(); i++) {
				orderedTrades[i] = new TradeBean();
				TradeBean read = trades.get(i);
				orderedTrades[i].setId(read.getId());
				orderedTrades[i].setName(read.getName());
				orderedTrades[i].setProj_id(read.getProj_id());
				orderedTrades[i].setOrder(read.getOrder());
			}
		} else {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("TradesDAO.getTradesForProject() - did not find any trades for project = [" + proj_id + "]");
			}
		}
		if (localSessionStarted) {
			SessionManager.closeSession();
		}
		return orderedTrades;
	}

	/**
	 * Tries to act just like this version's sibling, with the added note: if trades are in sync, this method will return null
	 *
	 * @param proj_id
	 * @return trades
	 */
	public static TradeBean[] getOutOrSyncTradesForProject(int proj_id) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.getOutOrSyncTradesForProject() - invoked.");
		}

		Session mySession = SessionManager.getSession();
		TradeBean[] orderedTrades = null;

		Query tradeQuery = mySession.createQuery(
				" from TradeBean as tradebean where tradebean.proj_id = ? and tradebean.insync = ? order by tradebean.order");
		tradeQuery.setInteger(0, proj_id);
		tradeQuery.setBoolean(1, false); // query those trades not in sync
		List<TradeBean> trades = (List<TradeBean>) tradeQuery.list();

		// These copies carry the same four fields as in getTradesForProject.
		if (trades.size() > 0) {
			orderedTrades = new TradeBean[trades.size()];
			for (int i = 0; i < trades.size(); i++) {
				orderedTrades[i] = new TradeBean();
				TradeBean read = trades.get(i);
				orderedTrades[i].setId(read.getId());
				orderedTrades[i].setName(read.getName());
				orderedTrades[i].setProj_id(read.getProj_id());
				orderedTrades[i].setOrder(read.getOrder());
			}
		}
		if (orderedTrades == null) {
			logger.info("TradesDAO.getOutOrSyncTradesForProject() - no trades out of sync.");
		} else {
			logger.info("TradesDAO.getOutOrSyncTradesForProject() - [" + orderedTrades.length + "] trades out of sync.");
		}
		SessionManager.closeSession();
		return orderedTrades;
	}

	/**
	 * Deletes all trades.
	 */
	public static void cleanAll() {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.cleanAll() - invoked.");
		}
		Session mySession = SessionManager.getSession();
		Transaction myTran = mySession.beginTransaction();
		// Every trade of every project is loaded and deleted one by one in a single transaction.
		List<TradeBean> trades = mySession.createQuery(" from TradeBean as tradebean").list();
		if (trades.size() > 0) {
			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.cleanAll() - cleaning = [" + trades.size() + "] trades.");
			}
			for (int i = 0; i < trades.size(); i++) {
				TradeBean fb = trades.get(i);
				mySession.delete(fb);
			}
		}
		myTran.commit();
		SessionManager.closeSession();
	}

	/**
	 * Simply list out tradeBeans.
	 *
	 * @param proj_id
	 */
	public static void logTradesForProject(int proj_id) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.logTradesForProject() - invoked.");
		}

		Session mySession = SessionManager.getSession();
		List<TradeBean> storedTrades = mySession.createQuery(" from TradeBean as tradebean where tradebean.proj_id = ? order by tradebean.order").
				setInteger(0, proj_id).
				list();

		if (storedTrades.size() > 0) {
			for (int i = 0; i < storedTrades.size(); i++) {
				TradeBean bean = storedTrades.get(i);
				StringBuilder propDump = new StringBuilder();
				propDump.append("TradeBean id = ");
				propDump.append(bean.getId());
				propDump.append("\n----> proj_id = ");
				propDump.append(bean.getProj_id());
				propDump.append("\n----> name = ");
				propDump.append(bean.getName());
				propDump.append("\n----> order = ");
				propDump.append(bean.getOrder());
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.logTradesForProject() - bean = \n" + propDump.toString());
				}
			}
		} else {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("TradesDAO.logTradesForProject() - did not find any trades for project = [" + proj_id + "]");
			}
		}
		SessionManager.closeSession();
	}

	/**
	 * Moves all trades of a project to a new project id.
	 *
	 * @param orig_proj_id
	 * @param new_proj_id
	 * @param mySession
	 */
	public static void updateProjectID(int orig_proj_id, int new_proj_id, Session mySession) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.updateProjectID() - invoked.");
		}
		// This runs in the caller's session, and nothing is committed here.
		List<TradeBean> results = mySession.createQuery(" from TradeBean as tradebean where tradebean.proj_id = ? ").
				setInteger(0, orig_proj_id).
				list();
		if (results.size() > 0) {
			for (int i = 0; i < results.size(); i++) {
				if (logger.isInfoEnabled()) {
					logger.info("TradesDAO.updateProjectID() - updating drawing set...");
				}
				TradeBean bean = results.get(i);
				bean.setProj_id(new_proj_id);
				mySession.update(bean);
			} // for
		} // if
	}

	/**
	 * Deletes in the caller's session without committing. It returns false only when a
	 * HibernateException is thrown.
	 */
	public static boolean purgeTrades(int proj_id, Session mySession) {
		try {
			List<TradeBean> trades = mySession.createQuery(" from TradeBean as tradebean where tradebean.proj_id = ? order by tradebean.order").
					setInteger(0, proj_id).
					list();
			for (int i = 0; i < trades.size(); i++) {
				TradeBean bean = trades.get(i);
				mySession.delete(bean);
			}
			return true;
		} catch (HibernateException he) {
			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.purgeTrades - exception:", he);
			}
			return false;
		}
	}

	public static int getTradeID(String tradeName, Session mySession) {
		// The project is whatever ProjectFacade reports as current at the time of the call.
		return getTradeID(ProjectFacade.getCurrentProjectId(), tradeName, mySession);
	}

	public static int getTradeID(int projectID, String tradeName, Session mySession) {
		if (logger.isInfoEnabled()) {
			logger.info("TradesDAO.getTradeID - tradeName = [" + tradeName + "], projectID = [" + projectID + "]");
		}
		// 0 means no match and is also returned after a HibernateException.
		int trade_id = 0;
		try {
			Query query = mySession.createQuery(" from TradeBean as tradebean where tradebean.proj_id = ? order by tradebean.order");
			query.setInteger(0, projectID);
			List<TradeBean> trades = query.list();
			for (int i = 0; i < trades.size(); i++) {
				TradeBean la_bean = trades.get(i);
				String l_tradeName = la_bean.getName();
				// The name must match exactly, including case.
				if (l_tradeName.equals(tradeName)) {
					trade_id = la_bean.getId(); // the last match wins
				}
			}
			return trade_id;

		} catch (HibernateException he) {
			if (logger.isInfoEnabled()) {
				logger.info("TradesDAO.getTradeID - exception:", he);
			}
		}
		return 0;
	}
}
