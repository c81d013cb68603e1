# Prints "TLS 1.2 is enabled" when the TLS 1.2 client protocol is not turned off in SCHANNEL.
$key = "HKLM:\SYSTEM\CurrentControlSet\Control\SecurityProviders\SCHANNEL\Protocols\TLS 1.2\Client"
$client = Get-ItemProperty -Path $key -ErrorAction SilentlyContinue
if ($client -eq $null -or ($client.Enabled -ne 0 -and $client.DisabledByDefault -ne 1)) {
    Write-Output "TLS 1.2 is enabled"
} else {
    Write-Output "TLS 1.2 is disabled"
}
