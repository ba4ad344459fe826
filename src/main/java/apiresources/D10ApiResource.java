/*
 * Exposes POST /D10/D10Operation: it logs the request, opens the POS link, then either sends an
 * end-of-transmission byte and cancels a pending stream read, or passes the request to
 * D10Integration.D10OperationMethod. A static counter shared by all request threads caps how many
 * non-EOT operations run at once. The finally block logs whatever response was produced and gives
 * the counter slot back.
 */
package apiresources;

import api.D10Integration;

import comm.CancellableStreamReader;
import comm.PosCom;

import d10.D10LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/D10")
public class D10ApiResource {
    private static final int maxConcurrentRequests = 1;
    private static AtomicInteger concurrentRequestCount = new AtomicInteger(0);

    @POST
    @Path("/D10Operation")
    @Produces("application/json")
    public D10Response D10Payment(D10Request PaymentReq) throws Exception {
        D10LogUtil.RequestLog(PaymentReq);
        D10LogUtil.ResetLogStepNo();
        D10LogUtil.StepLog("D10Payment");
        D10Response resp = new D10Response();
        // This is set before the increment so that finally undoes it even when the request is
        // rejected; the EOT path returns before setting it and never touches the counter.
        boolean counted = false;
        try {
            PosCom.getInstance().posCom.OpenComminication();
            if ("eot".equalsIgnoreCase(PaymentReq.getIslemTipi())) {
                // EOT control byte
                PosCom.getInstance().posCom.Send(new byte[]{4});
                CancellableStreamReader.cancelRead();

                resp.setResult(new Result(0));
                resp.setPaymentCompleted(false);
                return resp;
            }

            // concurrency check
            counted = true;
            // With the limit at 1, the first request moves the count from 0 to 1 and proceeds. An
            // overlapping one moves it from 1 to 2, gets result 15, and its finally step drops the
            // count back to 1.
            if (concurrentRequestCount.incrementAndGet() > maxConcurrentRequests) {
                resp.setResult(new Result(15));
                return resp;
            }

            resp = D10Integration.D10OperationMethod(PaymentReq);
            return resp;
        } catch (Exception e) {
            D10LogUtil.log.error("D10Payment Error", e);
            // If D10OperationMethod threw, resp is still the blank object made at the start, so
            // result 96 goes on that one.
            resp.setResult(new Result(96));
            return resp;
        }
        finally {
            D10LogUtil.ResponseLog(resp);
            if (counted) {
                // decrease counter
                concurrentRequestCount.decrementAndGet();
            }
        }
    }
}
